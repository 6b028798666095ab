/* Stand-in: ConfigurationSection of the Bukkit API, written from this plugin's callers. */
package org.bukkit.configuration;

import java.util.List;

/**
 * Values by path, "a.b.c" reaching into sections. Getters without a default fall back to the
 * root's defaults; getters with one return it when this section has no such value.
 */
public interface ConfigurationSection {
    /** Whether there is a value here or in the defaults. */
    boolean contains(String path);

    /** Whether this section itself holds a value, defaults aside. */
    boolean isSet(String path);

    Object get(String path);

    Object get(String path, Object def);

    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    /** The list's strings (and numbers and booleans as text); empty when there is none. */
    List<String> getStringList(String path);

    Configuration getRoot();
}
