import com.solralia.config.AppConfig;
import com.solralia.time.Clock;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A caller of the library: hands in its own AppConfig subclass, loads it and reads values, then freezes the Clock.
 * Run it with this folder first on the class path, as README.md shows.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // The braces create an anonymous subclass, so the caller passes its own AppConfig subclass
        // rather than AppConfig itself.
        AppConfig config = new AppConfig() {};
        config.load();

        System.out.println("servers: " + Arrays.toString(config.getStringArray("servers")));
        // The same key read as one string gives its values joined with commas, as the tests show
        // for "list".
        System.out.println("servers joined: " + config.getString("servers"));
        System.out.println("name: " + config.getString("name"));
        System.out.println("owner: " + config.getString("owner"));
        System.out.println("port: " + config.getInt("port"));
        System.out.println("max.bytes: " + config.getLong("max.bytes"));
        // Keys come back with their full names, such as "db.host", so each can be passed straight
        // to getString.
        for (Iterator<String> it = config.getKeys("db"); it.hasNext();) {
            String key = it.next();
            System.out.println(key + ": " + config.getString(key));
        }
        System.out.println("contains timeout: " + config.containsKey("timeout"));

        Clock.freeze(LocalDateTime.of(2020, 1, 2, 3, 4));
        System.out.println("frozen: " + Clock.isFrozen() + ", now: " + Clock.now());
        // Clock state is static, so it stays frozen for the whole program until thawed.
        Clock.thaw();
        System.out.println("frozen: " + Clock.isFrozen());
    }
}
