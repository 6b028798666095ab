/* Stand-in: PluginDescriptionFile of the Bukkit API, written from this plugin's callers. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** A plugin's plugin.yml: name, version, main class, commands and permissions. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<String, Map<String, Object>>();
    private final List<Permission> permissions = new ArrayList<Permission>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        try {
            Map<String, Object> map = (Map<String, Object>) new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
            // Any non-null name is taken as written, while Bukkit also rejects a name with
            // characters other than letters, digits, underscores, dots, hyphens and spaces.
            name = map.get("name").toString();
            // A missing version becomes the text "null" here, while Bukkit rejects the file with
            // InvalidDescriptionException.
            version = String.valueOf(map.get("version"));
            main = map.get("main").toString();
            Object commandMap = map.get("commands");
            if (commandMap instanceof Map) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) commandMap).entrySet()) {
                    Map<String, Object> values = e.getValue() instanceof Map
                            ? (Map<String, Object>) e.getValue() : new LinkedHashMap<String, Object>();
                    commands.put(e.getKey(), values);
                }
            }
            Object permissionMap = map.get("permissions");
            if (permissionMap instanceof Map) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) permissionMap).entrySet()) {
                    permissions.add(permission(e.getKey(), e.getValue() instanceof Map
                            ? (Map<String, Object>) e.getValue() : new LinkedHashMap<String, Object>()));
                }
            }
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException("plugin.yml is invalid", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Permission permission(String name, Map<String, Object> values) {
        Object def = values.get("default");
        PermissionDefault value = def == null ? null : PermissionDefault.getByName(def.toString());
        Map<String, Boolean> children = new LinkedHashMap<String, Boolean>();
        Object kids = values.get("children");
        if (kids instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) kids).entrySet()) {
                children.put(e.getKey(), !Boolean.FALSE.equals(e.getValue()));
            }
        } else if (kids instanceof List) {
            for (Object kid : (List<Object>) kids) children.put(String.valueOf(kid), true);
        }
        Object description = values.get("description");
        return new Permission(name, description == null ? null : description.toString(), value, children);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** Each command's plugin.yml entries (aliases, usage, permission...). */
    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    public List<Permission> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
