/* Stand-in: UnsafeValues of the Paper API, written from this plugin's callers. */
package org.bukkit;

/** The server's internals that the API does not promise; here only Paper's protocol version. */
public interface UnsafeValues {
    int getProtocolVersion();
}
