/* Stand-in: Permissible of the Bukkit API, written from this plugin's callers. */
package org.bukkit.permissions;

/** Something that holds permissions. */
public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
}
