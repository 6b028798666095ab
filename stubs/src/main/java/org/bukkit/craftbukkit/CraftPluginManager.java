/* Stand-in: the server's PluginManager, written from this plugin's callers. */
package org.bukkit.craftbukkit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** The loaded plugins, and their event handlers by priority. */
public final class CraftPluginManager implements PluginManager {
    private final Logger logger;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<Plugin>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    CraftPluginManager(Logger logger) {
        this.logger = logger;
    }

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final Class<?> event;
        final EventHandler how;

        Handler(Plugin plugin, Listener listener, Method method, EventHandler how) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.event = method.getParameterTypes()[0];
            this.how = how;
        }
    }

    void add(Plugin plugin) {
        plugins.add(plugin);
    }

    /** Drops every handler of the plugin, as disabling it does. */
    void unregister(Plugin plugin) {
        for (Handler h : handlers) if (h.plugin == plugin) handlers.remove(h);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<Method>();
        for (Method m : listener.getClass().getMethods()) methods.add(m);
        for (Method m : listener.getClass().getDeclaredMethods()) methods.add(m);
        for (Method m : methods) {
            EventHandler how = m.getAnnotation(EventHandler.class);
            if (how == null || m.isBridge() || m.isSynthetic()) continue;
            // Bukkit also needs the event class or one of its superclasses to have a static
            // getHandlerList, and refuses the handler otherwise; here any Event subtype is kept,
            // so a handler taking Event itself gets every event.
            if (m.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                logger.severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + m + "\" in " + listener.getClass());
                continue;
            }
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, how));
        }
    }

    @Override
    public void callEvent(Event event) {
        // No thread check is made here, whereas Bukkit throws IllegalStateException for a
        // synchronous event fired off the main thread or an asynchronous one fired on it.
        for (EventPriority priority : EventPriority.values()) {
            for (Handler h : handlers) {
                if (h.how.priority() != priority || !h.event.isInstance(event) || !h.plugin.isEnabled()) continue;
                if (h.how.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
                try {
                    h.method.invoke(h.listener, event);
                } catch (InvocationTargetException e) {
                    logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                            + h.plugin.getDescription().getFullName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) if (plugin.getName().equalsIgnoreCase(name)) return plugin;
        return null;
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    List<Plugin> plugins() {
        return new ArrayList<Plugin>(plugins);
    }
}
