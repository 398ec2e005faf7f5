// Stand-in for the Realm database library (not served by Maven Central): a small object store.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The persisted fields of a model class, read by reflection: every instance field of the class
 * and its superclasses below RealmObject that is not static, final, transient or @Ignore.
 */
final class ModelInfo {
    private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    final String name;
    final List<Field> fields;
    final Field primaryKey;

    private ModelInfo(Class<?> type) {
        if (!RealmObject.class.isAssignableFrom(type) || type == RealmObject.class) {
            throw new IllegalArgumentException(type + " is not a model class extending RealmObject");
        }
        this.type = type;
        this.name = type.getSimpleName();
        List<Field> list = new ArrayList<>();
        Field pk = null;
        for (Class<?> c = type; c != RealmObject.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isFinal(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                f.setAccessible(true);
                own.add(f);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    pk = f;
                }
            }
            list.addAll(0, own);
        }
        this.fields = Collections.unmodifiableList(list);
        this.primaryKey = pk;
    }

    static ModelInfo of(Class<?> type) {
        while (RealmObjectProxy.class.isAssignableFrom(type)) {
            type = type.getSuperclass();
        }
        ModelInfo info = CACHE.get(type);
        if (info == null) {
            info = new ModelInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    Field field(String fieldName) {
        for (Field f : fields) {
            if (f.getName().equals(fieldName)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in class " + name);
    }

    static boolean isLink(Field f) {
        return RealmModel.class.isAssignableFrom(f.getType());
    }

    static boolean isList(Field f) {
        return RealmList.class.isAssignableFrom(f.getType());
    }

    static Class<?> elementType(Field f) {
        return (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
    }

    static boolean isNullable(Field f) {
        return !f.getType().isPrimitive() && !f.isAnnotationPresent(Required.class) && !f.isAnnotationPresent(PrimaryKey.class);
    }

    /** The type name written into the file's schema, e.g. "String", "long", "object:TWXProject". */
    static String typeName(Class<?> type, Field field) {
        if (RealmModel.class.isAssignableFrom(type)) {
            return "object:" + type.getSimpleName();
        }
        if (field != null && RealmList.class.isAssignableFrom(type)) {
            return "list:" + elementType(field).getSimpleName();
        }
        return type.getSimpleName();
    }

    RealmObject newInstance() {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot instantiate " + type + ": it needs a no-argument constructor", e);
        }
    }

    Object get(Object object, Field f) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    Object get(Object object, String fieldName) {
        return get(object, field(fieldName));
    }

    /** Sets a field, converting numbers to the field's type; null leaves a primitive as it is. */
    void set(Object object, Field f, Object value) {
        value = coerce(value, f.getType());
        if (value == null && f.getType().isPrimitive()) {
            return;
        }
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object coerce(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number n = (Number) value;
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        if (type == java.util.Date.class) return new java.util.Date(n.longValue());
        return value;
    }
}
