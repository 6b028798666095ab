/* Stand-in: PersistentDataType of the Bukkit API, written from this plugin's callers. */
package org.bukkit.persistence;

/** A type of value a container keeps. Only the primitive types are here. */
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<Byte>(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<Integer>(Integer.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<String>(String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    /** A type whose stored value is the value itself. */
    final class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> type;

        PrimitivePersistentDataType(Class<P> type) {
            this.type = type;
        }

        @Override
        public Class<P> getPrimitiveType() {
            return type;
        }

        @Override
        public Class<P> getComplexType() {
            return type;
        }
    }
}
