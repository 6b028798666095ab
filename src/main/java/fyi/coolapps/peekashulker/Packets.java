package fyi.coolapps.peekashulker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The item stacks inside packets, found by type: fields of the server's stack class and lists of
 * it. Outgoing packets are copied before a stack of theirs is swapped; incoming ones are
 * cleaned in place.
 */
final class Packets {
    /** Gives the stack to send in place of one of the server's. */
    interface Decorator { Object apply(Object stack); }

    /** Changes one stack in place. */
    interface Cleaner { void apply(Object stack); }

    private static final Field[] NONE = new Field[0];

    private final Class<?> stack;
    /** sun.misc.Unsafe, for making a packet without calling any of its constructors. */
    private final Object unsafe;
    private final Method allocate;
    /** Per packet class: the fields that hold stacks or lists of them. Empty for most classes. */
    private final Map<Class<?>, Field[]> stacks = new ConcurrentHashMap<>();
    /** Per packet class that holds stacks: every instance field, to copy the packet. */
    private final Map<Class<?>, Field[]> all = new ConcurrentHashMap<>();

    /** Looks Unsafe up once; throws where this Java has none, and the tooltips stay unhooked. */
    Packets(PeekAShulker plugin, Class<?> serverStack) throws ReflectiveOperationException {
        this.stack = serverStack;
        Class<?> type = Class.forName("sun.misc.Unsafe");
        Field field = type.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        unsafe = field.get(null);
        allocate = type.getMethod("allocateInstance", Class.class);
    }

    /** The packet to send: a copy holding the decorated stacks where any changed, else this one. */
    @SuppressWarnings("unchecked")
    Object out(Object packet, Decorator decorator) throws ReflectiveOperationException {
        Object copy = null;
        for (Field field : stacks(packet.getClass())) {
            Object value = field.get(packet);
            Object now = value;
            if (value instanceof List) {
                List<Object> list = (List<Object>) value;
                List<Object> changed = null;
                for (int i = 0; i < list.size(); i++) {
                    Object one = list.get(i);
                    if (!stack.isInstance(one)) continue;
                    Object sent = decorator.apply(one);
                    if (sent == one) continue;
                    // The server's list is never changed: the first change copies it.
                    if (changed == null) changed = new ArrayList<>(list);
                    changed.set(i, sent);
                }
                if (changed != null) now = changed;
            } else if (value != null) {
                now = decorator.apply(value);
            }
            if (now == value) continue;
            if (copy == null) copy = copy(packet);
            field.set(copy, now);
        }
        return copy == null ? packet : copy;
    }

    /** Cleans every stack of an incoming packet in place. */
    void in(Object packet, Cleaner cleaner) throws ReflectiveOperationException {
        for (Field field : stacks(packet.getClass())) {
            Object value = field.get(packet);
            if (value instanceof List) {
                for (Object one : (List<?>) value) {
                    if (stack.isInstance(one)) cleaner.apply(one);
                }
            } else if (value != null) {
                cleaner.apply(value);
            }
        }
    }

    /** A new packet of the same class with the same field values, made without a constructor. */
    private Object copy(Object packet) throws ReflectiveOperationException {
        Object copy = allocate.invoke(unsafe, packet.getClass());
        for (Field field : all.get(packet.getClass())) field.set(copy, field.get(packet));
        return copy;
    }

    private Field[] stacks(Class<?> type) {
        Field[] found = stacks.get(type);
        if (found != null) return found;
        List<Field> holding = new ArrayList<>();
        List<Field> every = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                every.add(field);
                if (holds(field)) holding.add(field);
            }
        }
        if (holding.isEmpty()) {
            found = NONE;
        } else {
            for (Field field : every) field.setAccessible(true);
            found = holding.toArray(NONE);
            all.put(type, every.toArray(NONE));
        }
        stacks.put(type, found);
        return found;
    }

    /** Whether a field holds a stack, or a list that holds stacks (as far as its declared type says). */
    private boolean holds(Field field) {
        if (stack.isAssignableFrom(field.getType())) return true;
        if (!List.class.isAssignableFrom(field.getType())) return false;
        Type generic = field.getGenericType();
        if (!(generic instanceof ParameterizedType)) return true;
        Type of = ((ParameterizedType) generic).getActualTypeArguments()[0];
        return !(of instanceof Class) || stack.isAssignableFrom((Class<?>) of);
    }
}
