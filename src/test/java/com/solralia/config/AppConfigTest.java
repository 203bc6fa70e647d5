/*
 * Tests the configuration loader: loaded() builds and loads a config as a program does,
 * lookingIn() starts the lookup in a temporary folder, and runLoad launches main in a new JVM so
 * the class path and working directory can be chosen. The tests check that nearer files win, that
 * lookup climbs past folders lacking app.properties, that an unreadable file fails load, and where
 * lookup starts for a spaced class-path folder or a jar.
 */
package com.solralia.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solralia.MCEException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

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

    /**
     * Loads the config as a program does and prints its name; the tests run it in a new JVM.
     */
    public static void main(String[] args) throws MCEException {
        System.out.println(loaded().getString("name"));
    }

    /**
     * Runs main in a new JVM with the given class path and working directory, and returns what it printed.
     */
    private static String runLoad(String classPath, File workDir) throws Exception {
        // Starts the java binary of the JVM running the tests; stderr is inherited so a failure in
        // the child shows in the test log.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, AppConfigTest.class.getName())
                .directory(workDir).redirectError(Redirect.INHERIT).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
            // The first line is read before waitFor, and a non-zero exit code then fails the test
            // instead of returning a value.
            String line = out.readLine();
            assertEquals(0, p.waitFor());
            return line;
        }
    }

    private static File withConf(File dir, String name) throws Exception {
        assertTrue(new File(dir, "conf").mkdir());
        Files.write(dir.toPath().resolve("conf/app.properties"), ("name=" + name + "\n").getBytes("UTF-8"));
        return dir;
    }

    @Test
    public void loadPrefersNearestFileAndReadsParent() throws MCEException {
        AppConfig config = loaded();
        // Expects the value from the nearest app.properties to win, while a key found only in a
        // parent file is still readable.
        assertEquals("near", config.getString("name"));
        assertEquals("yes", config.getString("parent.only"));
    }

    @Test
    public void readsValues() throws MCEException {
        AppConfig config = loaded();
        // The comma-separated value splits into an array for getStringArray, while getString gives
        // it back joined as a,b,c.
        assertArrayEquals(new String[] {"a", "b", "c"}, config.getStringArray("list"));
        assertEquals("a,b,c", config.getString("list"));
        assertEquals(42, config.getInt("count"));
        // 9876543210 is above the int maximum of 2147483647, so this checks that getLong reads the
        // full range.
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

        // Lookup starts in conf, which holds no app.properties, so the value can only come from
        // the parent folder's file.
        AppConfig config = lookingIn(conf.toPath());
        config.load();
        assertEquals("v", config.getString("k"));
    }

    @Test(expected = MCEException.class)
    public void unreadableFileFailsLoad() throws Exception {
        File conf = tmp.newFolder("conf");
        // A directory named app.properties exists but can't be read as a file, which load must
        // report as MCEException.
        assertTrue(new File(conf, "app.properties").mkdir());

        lookingIn(conf.toPath()).load();
    }

    @Test
    public void loadFindsClassPathFolderWithSpace() throws Exception {
        File root = withConf(tmp.newFolder("my app"), "spaced");
        // The spaced folder goes ahead of the test's own class path, and the working directory
        // holds no conf, so the name can only come through that entry.
        String classPath = root + File.pathSeparator + System.getProperty("java.class.path");
        assertEquals("spaced", runLoad(classPath, tmp.getRoot()));
    }

    @Test
    public void loadFromArchiveStartsInWorkingDirectory() throws Exception {
        File work = withConf(tmp.newFolder("work"), "archived");
        File jarFile = new File(work, "app.jar");
        // The jar comes first on the child's class path; entries that are not directories, such as
        // library jars, are appended unchanged.
        StringBuilder classPath = new StringBuilder(jarFile.getPath());
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(jarFile))) {
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                Path dir = Paths.get(entry);
                if (!Files.isDirectory(dir)) {
                    classPath.append(File.pathSeparator).append(entry);
                    continue;
                }
                try (Stream<Path> files = Files.walk(dir)) {
                    // Every regular file of each class-path folder goes into the jar, with
                    // slash-separated names, so AppConfig itself is loaded from the archive.
                    for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        jar.putNextEntry(new JarEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
                        Files.copy(f, jar);
                    }
                }
            }
        }
        // The child runs in work, whose conf holds name=archived, so the expected value shows the
        // lookup began in the working directory.
        assertEquals("archived", runLoad(classPath.toString(), work));
    }
}
