/* Stand-in: Permission of the Bukkit API, written from this plugin's callers. */
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

/** A permission a plugin declares: its default, and the children it gives (true) or takes (false). */
public class Permission {
    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;

    private final String name;
    private final PermissionDefault defaultValue;
    private final Map<String, Boolean> children;

    public Permission(String name, String description, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name;
        this.defaultValue = defaultValue == null ? DEFAULT_PERMISSION : defaultValue;
        this.children = new LinkedHashMap<String, Boolean>(children);
    }

    public String getName() {
        return name;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }

    public Map<String, Boolean> getChildren() {
        return children;
    }
}
