/* Stand-in: ServerOperator of the Bukkit API, written from this plugin's callers. */
package org.bukkit.permissions;

/** Something that may be a server operator. */
public interface ServerOperator {
    boolean isOp();
}
