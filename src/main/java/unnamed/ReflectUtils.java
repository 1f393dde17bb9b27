package unnamed;

import java.lang.reflect.Method;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    /**
     * The public or declared method of the class or one of its supertypes with this name and these
     * parameter types, made accessible; null when there is none.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            // Not public: look through the declared ones below.
        }
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // Try the superclass.
            }
        }
        return null;
    }
}
