package com.solralia.config;

import com.solralia.MCEException;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppConfig {
    private final Logger log = LoggerFactory.getLogger(AppConfig.class);

    /**
     * Accumulates across calls; calling load twice adds each file again.
     */
    private CompositeConfiguration config = new CompositeConfiguration();

    // Customize these.
    protected final String configFilename = "app.properties";
    protected final String configDir = "conf";

    /**
     * Load the config from one or more .properties files contained in a *conf* directory. Look in the folder
     * pointed to by the current driver, and each parent folder thereafter. Since configs are cumulative, 
     * <em>depending on the application structure</em> a property set in a parent directory file may be overridden
     * by a set in a nearer directory.
     * 
     * @throws MCEException
     */
    public void load() throws MCEException {
        try {
            Path dir = getLookupDir();
            
            // Using a do-while instead of a while because we want to check this directory as well.
            do {
                // A missing file is skipped, but an unreadable or malformed one aborts the whole
                // load.
                PropertiesConfiguration c = tryGetConfig(dir);
                
                if (c != null) {
                    log.debug("Add: [{}]", c.getFile().toPath().toString());
                    // CompositeConfiguration answers from the first added configuration holding a
                    // key, so the nearest directory wins over its parents.
                    config.addConfiguration(c);
                }

                // Walks up to the filesystem root; getParent returns null there, which ends the
                // loop.
                dir = dir.getParent();
            } while (dir != null);

        } catch (ConfigurationException | URISyntaxException ce) {   
            throw new MCEException(ce);
        }

        // Logs every resolved key and value at debug level, including any sensitive values.
        if (log.isDebugEnabled()) {
            for (Iterator<String> it = config.getKeys(); it.hasNext();) {
                String k = it.next();
                log.debug("{} : {}", k, config.getString(k));
            }
        }
    }

    /**
     * Get the collection of strings associated with the given key.
     * <pre>
     * Example:
     *  dog=Barnie, Sparky, Fido
     *  String[] dogs = config.getStringArray("dog");
     * 
     *  Will yield:
     *  String[] dogs = [Barnie, Sparky, Fido]
     * </pre> 
     * 
     * @param key
     * @return
     */
    public String[] getStringArray(String key) {
        return config.getStringArray(key);
    }

    /**
     * Echo values delimited by list delimiter.
     * 
     * @param key
     * @return
     */
    public String getString(String key) {
        // Each value of a repeated or delimited key is joined back with the list delimiter, e.g.
        // "Barnie, Sparky, Fido" returns "Barnie,Sparky,Fido" with the default comma.
        String values[] = config.getStringArray(key);
        return String.join(String.valueOf(config.getListDelimiter()), values);
    }
    

    /**
     * Throws if the key is missing or not a number, rather than returning a default.
     */
    public long getLong(String key) {
        return config.getLong(key);
    }

    public int getInt(String key) {
        return config.getInt(key);
    }

    public Iterator<String> getKeys(String prefix) {
        return config.getKeys(prefix);
    }
    
    public boolean containsKey(String key) {
        return config.containsKey(key);
    }

    /**
     * Returns null when conf has no app.properties in this directory.
     */
    private PropertiesConfiguration tryGetConfig(Path dir) throws ConfigurationException {
        File f = dir.resolve(configFilename).toFile();

        log.debug("Lookup: [{}]", f.getAbsolutePath());

        return f.exists() ? 
            new PropertiesConfiguration(f) : 
            null;
    }

    /**
     * Get the configured config directory, resolved against the system class loader's root resource, or
     * against the working directory when the class path holds no folder (as when run from an archive).
     * A leading slash before a Windows drive letter is stripped.
     * 
     * @return
     */
    protected Path getLookupDir() throws URISyntaxException {
        URL root = ClassLoader.getSystemClassLoader().getResource(".");
        // The URI path is decoded, so a folder name with a space is found. Strips the leading slash
        // from paths like "/C:/app/" so Paths.get accepts a Windows drive path; Unix paths are unchanged.
        String dir = root == null ? 
            System.getProperty("user.dir") : 
            root.toURI().getPath().replaceFirst("^/(.:/)", "$1");
        return Paths.get(dir, configDir);
    }
}
