/*
 * Tests the static Clock: freezing and thawing, a supplier that sets the current time, nowMillis
 * under a non-UTC default zone, and refusal of null input; since Clock state is shared across
 * tests, reset restores it after each one.
 */
package com.solralia.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;

public class ClockTest {
    private static final LocalDateTime PAST = LocalDateTime.of(2021, 2, 3, 4, 5);

    /**
     * Captured per test instance so reset can put back the zone that
     * nowMillisAgreesWithSystemInAnyZone changes.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void reset() {
        Clock.thaw();
        Clock.now(LocalDateTime::now);
        TimeZone.setDefault(zone);
    }

    @Test
    public void freezeHoldsTimeUntilThawed() {
        Clock.freeze(PAST);
        assertTrue(Clock.isFrozen());
        assertEquals(PAST, Clock.now());

        Clock.thaw();
        assertFalse(Clock.isFrozen());
        assertNotEquals(PAST, Clock.now());
    }

    @Test
    public void supplierGivesNowAndFreezeHoldsIt() {
        assertEquals(PAST, Clock.now(() -> PAST));
        assertEquals(PAST, Clock.now());

        // freeze() without an argument holds the current value, so swapping the supplier
        // afterwards must not change now().
        Clock.freeze();
        Clock.now(LocalDateTime::now);
        assertEquals(PAST, Clock.now());
    }

    @Test
    public void nowMillisAgreesWithSystemInAnyZone() {
        // Kolkata is UTC+5:30, so a conversion using the wrong zone would miss by hours, far
        // outside the one-second tolerance.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals(System.currentTimeMillis(), Clock.nowMillis(), 1000);
    }

    @Test
    public void nullTimeOrSupplierIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> Clock.freeze(null));
        assertThrows(IllegalArgumentException.class, () -> Clock.now((Supplier<LocalDateTime>) null));
    }
}
