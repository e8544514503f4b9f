/*
 * Loads the class once, then each call looks the method up again with getMethod, so only public
 * methods, inherited ones too, are reachable; a null target means a static call.
 */
package com.galtenor.lbsdk.reflect;

import android.content.Context;

import com.galtenor.lbsdk.log.Logger;

/**
 * Calls public methods of a class by name. Any reflection error is logged and gives null.
 */
public class ReflectiveInvoker {

    private Class<?> clazz;

    public ReflectiveInvoker(String className, Context context) {
        try {
            // On failure clazz stays null, and every later invoke ends in a logged
            // NullPointerException and null.
            clazz = Class.forName(className);
        } catch (Exception e) {
            Logger.error("ReflectiveInvoker", e);
        }
    }

    public Object invokeStatic(String method, Class<?>[] types, Object... args) {
        return invoke(null, method, types, args);
    }

    public Object invoke(Object target, String method) {
        return invoke(target, method, null, null);
    }

    public Object invoke(Object target, String method, Class<?>[] types, Object[] args) {
        try {
            // An exception thrown by the called method arrives as InvocationTargetException and
            // also gives null, so the caller cannot tell it from a null result.
            return clazz.getMethod(method, types).invoke(target, args);
        } catch (Exception e) {
            Logger.error("ReflectiveInvoker", e);
            return null;
        }
    }
}
