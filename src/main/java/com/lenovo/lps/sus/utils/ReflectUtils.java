package com.lenovo.lps.sus.utils;

import java.lang.reflect.Method;

/**
 * Calls methods found by name at run time, for system APIs that only some devices have. Each call
 * returns null when the class or method is missing or the call throws.
 */
final class ReflectUtils {

    private ReflectUtils() {
    }

    /** Calls the static method methodName of className. */
    static Object invokeClass(String className, String methodName, Class<?>[] paramTypes, Object... args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, paramTypes);
            return method.invoke(null, args);
        } catch (Exception e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }

    /** Calls methodName on target. */
    static Object invoke(Object target, String methodName, Class<?>[] paramTypes, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName, paramTypes);
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }
}
