/* Stand-in: PermissionDefault of the Bukkit API, written from this plugin's callers. */
package org.bukkit.permissions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Who has a permission unless told otherwise. */
public enum PermissionDefault {
    TRUE("true"), FALSE("false"), OP("op", "isop", "operator", "isoperator", "admin", "isadmin"),
    NOT_OP("!op", "notop", "!operator", "notoperator", "!admin", "notadmin");

    private static final Map<String, PermissionDefault> LOOKUP = new HashMap<String, PermissionDefault>();

    static {
        for (PermissionDefault value : values()) {
            for (String name : value.names) LOOKUP.put(name, value);
        }
    }

    private final String[] names;

    PermissionDefault(String... names) {
        this.names = names;
    }

    /** Whether someone (an operator or not) has it. */
    public boolean getValue(boolean op) {
        return this == TRUE || (this == OP && op) || (this == NOT_OP && !op);
    }

    /** The default that a plugin.yml word names ("true", "op", "not op"...), or null. */
    public static PermissionDefault getByName(String name) {
        return LOOKUP.get(name.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", ""));
    }
}
