package garvovik.common.util;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectionUtil {
    /**
     * Returns null for type variables and wildcards. Generic arrays map to the erased array class,
     * so List<String>[] gives List[], and T[] gives Object[].
     */
    public static Class<?> getRawClass(Type type) {
        Class<?> rawClass = null;
        if (Class.class.isInstance(type)) {
            rawClass = Class.class.cast(type);
        } else if (ParameterizedType.class.isInstance(type)) {
            ParameterizedType ptype = ParameterizedType.class.cast(type);
            rawClass = getRawClass(ptype.getRawType());
        } else if (GenericArrayType.class.isInstance(type)) {
            GenericArrayType atype = GenericArrayType.class.cast(type);
            Class<?> component = getRawClass(atype.getGenericComponentType());
            rawClass = Array.newInstance(component != null ? component : Object.class, 0).getClass();
        }
        return rawClass;
    }
}
