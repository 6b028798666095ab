package fyi.coolapps.peekashulker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Logger;

/** The license's home: a folder beside the plugin's own (plugins/.peekashulker), so the key and
 *  its activation outlive a reset of the plugin's folder. One properties file holds both. */
final class LicenseFolder {

    static final String FILE = "license.properties";

    private LicenseFolder() {
    }

    /** Makes the home and moves an older license file out of the plugin's folder into it. Where
     *  the home cannot be made, the plugin's own folder, with a warning. */
    static File prepare(File dataFolder, String name, Logger logger, String fileName) {
        File home = new File(dataFolder.getAbsoluteFile().getParentFile(), "." + name);
        if (!home.isDirectory() && !home.mkdirs()) {
            logger.warning("Could not make " + shown(home) + ", so the license is kept in "
                + shown(dataFolder) + " and does not outlive a reset of that folder.");
            return dataFolder;
        }
        File old = new File(dataFolder, fileName);
        File moved = new File(home, fileName);
        if (old.isFile() && !moved.exists()) {
            try {
                Files.move(old.toPath(), moved.toPath());
            } catch (IOException e) {
                logger.warning("Could not move " + fileName + " to " + shown(home) + ": " + e);
            }
        }
        return home;
    }

    /** The key kept in the home, or "" if none. */
    static String savedKey(File home) {
        return read(home).getProperty("key", "").trim();
    }

    /** Keeps the key in the home, with where it came from. False if it could not be written. */
    static boolean saveKey(File home, String key, String source) {
        Properties p = read(home);
        p.setProperty("key", key);
        p.setProperty("source", source);
        return write(home, p);
    }

    /** The home as people see it, e.g. "plugins/.peekashulker". */
    static String shown(File home) {
        File f = home.getAbsoluteFile();
        return f.getParentFile().getName() + "/" + f.getName();
    }

    /** The home's file; empty when there is none or it cannot be read. */
    static Properties read(File home) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(home, FILE))) {
            p.load(in);
        } catch (IOException e) {
            /* Nothing kept yet. */
        }
        return p;
    }

    static boolean write(File home, Properties p) {
        try (OutputStream out = new FileOutputStream(new File(home, FILE))) {
            p.store(out, "Peek-a-shulker's license, kept outside the plugin's folder so that it"
                + " outlives a reset of that folder.");
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
