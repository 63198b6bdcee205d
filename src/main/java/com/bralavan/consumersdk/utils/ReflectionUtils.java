/*
 * Reads a field's value by name through reflection, lifting access checks; any failure is logged
 * with ConsumerLog.logException and gives null.
 */
package com.bralavan.consumersdk.utils;

import java.lang.reflect.Field;

public class ReflectionUtils {
    private static final String tag = "f";

    public static Object getPrivateField(Object object, String fieldName) {
        try {
            // Only fields declared on the runtime class itself are found, not inherited ones.
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception ex) {
            ConsumerLog.logException(tag, ex.getMessage(), ex);
        }

        return null;
    }
}
