package com.solralia.time;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.function.Supplier;

/**
 * Could freeze the time so that continuous calls to now() will yield the same results.
 * Will use a <code>Supplier</code> to get now. However different this implementation from the system clock 
 * won't matter for tests because we can <code>freeze()</code> it.
 */
public class Clock {
    /**
     * Static and unsynchronized, so freezing in one test or thread affects every caller.
     */
    private static LocalDateTime frozenTime = null;
    private static Supplier<LocalDateTime> now = () -> LocalDateTime.now();

    /**
     * Indicates whether the clock is frozen.
     * 
     * @return
     */
    public static boolean isFrozen() {
        return frozenTime != null;
    }

    /**
     * Freeze current time.
     */
    public static void freeze() {
        // Holds the time the clock shows, including one from the supplier set through now(Supplier).
        freeze(now());
    }

    /**
     * Assigns a time to freeze.
     * @param ldt
     */
    public static void freeze(LocalDateTime ldt) {
        if (ldt == null)
            throw new IllegalArgumentException("Parameter [ldt] cannot be null.");

        frozenTime = ldt;
    }

    /**
     * Thaw frozen time.
     */
    public static void thaw() {
        frozenTime = null;
    }

    /**
     * Get either the frozen or running time.
     * 
     * @return
     */
    public static LocalDateTime now() {
        // A frozen time always takes precedence over the supplier.
        return frozenTime == null ? 
            now.get() : 
            frozenTime;
    }

    /**
     * Specifies a new supplier for the current time. Chiefly used to support tests. Being frozen will supercede
     * the current time.
     * @param newTime
     * @return
     */
    public static LocalDateTime now(Supplier<LocalDateTime> newTime) {
        if (newTime == null)
            throw new IllegalArgumentException("Parameter [newTime] cannot be null.");

        // The supplier is static and shared by all callers until replaced; it is never reset to
        // the system clock.
        now = newTime;
        return now();
    }

    
    /**
     * Echo time.
     * @return
     */
    public static long nowMillis() {
        // The local time is read in the system's default zone, so the result agrees with
        // System.currentTimeMillis in any zone.
        return now().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
