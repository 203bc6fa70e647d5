package com.solralia.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solralia.MCEException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static AppConfig loaded() throws MCEException {
        AppConfig config = new AppConfig() {};
        config.load();
        return config;
    }

    /**
     * A config whose lookup starts in the given folder instead of the class-path root.
     */
    private static AppConfig lookingIn(Path dir) {
        return new AppConfig() {
            @Override
            protected Path getLookupDir() {
                return dir;
            }
        };
    }

    @Test
    public void loadPrefersNearestFileAndReadsParent() throws MCEException {
        AppConfig config = loaded();
        assertEquals("near", config.getString("name"));
        assertEquals("yes", config.getString("parent.only"));
    }

    @Test
    public void readsValues() throws MCEException {
        AppConfig config = loaded();
        assertArrayEquals(new String[] {"a", "b", "c"}, config.getStringArray("list"));
        assertEquals("a,b,c", config.getString("list"));
        assertEquals(42, config.getInt("count"));
        assertEquals(9876543210L, config.getLong("big"));

        Set<String> keys = new HashSet<>();
        for (Iterator<String> it = config.getKeys("db"); it.hasNext();) {
            keys.add(it.next());
        }
        assertEquals(new HashSet<>(Arrays.asList("db.host", "db.port")), keys);
        assertTrue(config.containsKey("count"));
        assertFalse(config.containsKey("missing"));
    }

    @Test
    public void folderWithoutFileIsSkipped() throws Exception {
        File conf = tmp.newFolder("conf");
        Files.write(tmp.getRoot().toPath().resolve("app.properties"), "k=v\n".getBytes("UTF-8"));

        AppConfig config = lookingIn(conf.toPath());
        config.load();
        assertEquals("v", config.getString("k"));
    }

    @Test(expected = MCEException.class)
    public void unreadableFileFailsLoad() throws Exception {
        File conf = tmp.newFolder("conf");
        assertTrue(new File(conf, "app.properties").mkdir());

        lookingIn(conf.toPath()).load();
    }
}
