/* Stand-in: YamlConfiguration of the Bukkit API, written from this plugin's callers. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** A configuration written as YAML. */
public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        // The indent is fixed at 2 here, whereas Bukkit takes it from the configuration's options.
        dump.setIndent(2);
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(dump), dump);
    }

    @Override
    public String saveToString() {
        String text = yaml().dump(values());
        return text.equals("{}\n") ? "" : text;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            // A header comment at the top of the text is not kept here, whereas Bukkit reads it
            // into the options.
            input = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (input != null && !(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        if (input != null) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) input).entrySet()) set(String.valueOf(e.getKey()), e.getValue());
        }
    }

    /** The file's configuration; a file that cannot be read gives an empty one (and a log line). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException missing) {
            // an absent file is an empty configuration
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
