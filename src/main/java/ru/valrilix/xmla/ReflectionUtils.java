/*
 * Turns XML text into typed field values through a shared map from field class to converter, and
 * sets them by reflection. It also collects a class's declared fields along its whole superclass
 * chain, so annotated fields inherited from parents are found too.
 */
package ru.valrilix.xmla;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ru.valrilix.utils.Utils;

import rx.functions.Func1;

public class ReflectionUtils {

    /**
     * Static and shared by every caller. It is keyed by the exact field type, so boxed types such
     * as Integer have no converter unless one is added through setClassHandler.
     */
    private static HashMap<Class, Func1<String, ?>> sMap = new HashMap<>();

    static {
        sMap.put(boolean.class, new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // Any other text, including null, gives false.
                return "true".equals(s) || "1".equals(s);
            }
        });
        sMap.put(int.class, new Func1<String, Integer>() {
            @Override
            public Integer call(String s) {
                Integer result;
                try {
                    result = Integer.parseInt(s);
                } catch (Exception e) {
                    // Unparseable or null text gives 0 instead of an error; the long converter
                    // below does the same.
                    result = 0;
                }
                return result;
            }
        });
        sMap.put(long.class, new Func1<String, Long>() {
            @Override
            public Long call(String s) {
                Long result;
                try {
                    result = Long.parseLong(s);
                } catch (Exception e) {
                    result = 0L;
                }
                return result;
            }
        });
        sMap.put(String.class, new Func1<String, String>() {
            @Override
            public String call(String s) {
                return s;
            }
        });

    }

    /**
     * When the field's type has no converter, the map lookup returns null and the call throws.
     * Conversion and access errors are only logged, and the field keeps its old value.
     */
    static void setFieldValue(Object object, Field field, String value) {
        try {
            field.setAccessible(true);
            field.set(object, sMap.get(field.getType()).call(value));
        } catch (Exception e) {
            Utils.log(e);
        }
    }

    /**
     * Adds a converter or replaces an existing one for this type, for every parser from then on.
     */
    public static void setClassHandler(Class clazz, Func1<String, ?> convert) {
        sMap.put(clazz, convert);
    }

    public static Field[] getDeclaredFieldsWithSuperclass(Class clazz) {
        HashSet<Field> result = new HashSet<>();

        // Walks up to Object, so private fields of superclasses are included; the returned order
        // comes from the HashSet and is unspecified.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            result.addAll(Arrays.asList(c.getDeclaredFields()));
        }

        return result.toArray(new Field[result.size()]);
    }

}
