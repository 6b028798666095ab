package fyi.coolapps.peekashulker;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

/**
 * Reflective access to CraftItemStack: mirroring server item stacks as Bukkit stacks, and
 * copying Bukkit stacks to server stacks. All lookups happen in the constructor.
 */
final class Items {
    /** The server item stack class, the parameter type of the mirror method. */
    final Class<?> stack;

    private final Method mirror;
    private final Method copy;

    Items() throws ReflectiveOperationException {
        // CraftItemStack is looked up in the package of the running server class, so any suffix on
        // that package carries over.
        Class<?> craft = Class.forName(Bukkit.getServer().getClass().getPackage().getName()
                + ".inventory.CraftItemStack");
        // The mirror method is known under either name; the first match is used.
        Method found = null;
        // With the names in the outer loop, asCraftMirror wins when both exist. Among overloads of
        // one name, the first listed match is kept.
        for (String name : new String[]{"asCraftMirror", "asBukkitMirror"}) {
            for (Method method : craft.getMethods()) {
                if (found == null && method.getName().equals(name)
                        && Modifier.isStatic(method.getModifiers())
                        && method.getParameterTypes().length == 1
                        && ItemStack.class.isAssignableFrom(method.getReturnType())) {
                    found = method;
                }
            }
        }
        if (found == null) {
            throw new NoSuchMethodException("CraftItemStack.asCraftMirror or asBukkitMirror");
        }
        mirror = found;
        // The server stack type is taken from the mirror's parameter rather than named directly.
        stack = found.getParameterTypes()[0];
        // A missing asNMSCopy throws here, so construction fails as a whole.
        copy = craft.getMethod("asNMSCopy", ItemStack.class);
    }

    /** Mirrors a server item stack as a Bukkit stack. */
    ItemStack mirror(Object nmsStack) throws ReflectiveOperationException {
        // The receiver is null because the method was matched as static.
        return (ItemStack) mirror.invoke(null, nmsStack);
    }

    /** Copies a Bukkit stack to a server item stack. */
    Object copy(ItemStack bukkitStack) throws ReflectiveOperationException {
        return copy.invoke(null, bukkitStack);
    }
}
