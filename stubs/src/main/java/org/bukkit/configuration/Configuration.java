/* Stand-in: Configuration of the Bukkit API, written from this plugin's callers. */
package org.bukkit.configuration;

/** A whole configuration, with another as its defaults. */
public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
