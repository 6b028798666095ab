/* Stand-in: MemorySection of the Bukkit API, written from this plugin's callers. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A section held in memory, as maps within maps. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<String, Object>();
    private final Configuration root;
    private final String fullPath;

    /** The root section of a configuration. */
    protected MemorySection() {
        this.root = (Configuration) this;
        this.fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.root = parent.getRoot();
        String parentPath = parent instanceof MemorySection ? ((MemorySection) parent).fullPath : "";
        this.fullPath = parentPath.isEmpty() ? path : parentPath + "." + path;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path, null) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection section = this;
        // The separator is always a dot here, whereas Bukkit's sections take it from the root's
        // options (pathSeparator), so a key that holds a dot can never be reached as one key.
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) return def;
            section = (MemorySection) next;
        }
        Object value = section.map.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }

    /** The root defaults' value at this path, or null. */
    protected Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        if (defaults == null) return null;
        return defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        MemorySection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                if (value == null) return;
                next = new MemorySection(section, parts[i]);
                section.map.put(parts[i], next);
            }
            section = (MemorySection) next;
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map) {
            // A Map given here becomes a nested section, unlike Bukkit, whose set stores a Map as
            // a plain value (only loading YAML turns maps into sections). So set("a", {b: 1})
            // makes get("a.b") give 1 here, where Bukkit's get("a.b") would give the default.
            MemorySection inner = new MemorySection(section, key);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) inner.set(String.valueOf(e.getKey()), e.getValue());
            section.map.put(key, inner);
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        Object def = getDefault(path);
        return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        Object def = getDefault(path);
        return getBoolean(path, def instanceof Boolean && (Boolean) def);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }


    @Override
    public List<String> getStringList(String path) {
        Object value = get(path);
        List<?> list = value instanceof List ? (List<?>) value : null;
        List<String> out = new ArrayList<String>();
        if (list == null) return out;
        for (Object item : list) {
            if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                out.add(String.valueOf(item));
            }
        }
        return out;
    }

    /** The section as plain maps, for writing out. */
    protected Map<String, Object> values() {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object value = e.getValue();
            out.put(e.getKey(), value instanceof MemorySection ? ((MemorySection) value).values() : value);
        }
        return out;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "']";
    }
}
