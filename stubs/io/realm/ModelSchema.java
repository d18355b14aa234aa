/*
 * Stand-in for Realm (io.realm): the schema of one model class, read by reflection.
 * The persisted properties are the declared fields of the class that are not static, transient,
 * @Ignore or @LinkingObjects and have a type Realm can store. @RealmField gives a property its
 * stored name; queries may use either the stored or the Java name. @PrimaryKey marks the key.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ModelSchema {

    /** One persisted property. */
    static final class Property {
        final Field field;
        final String name;
        /** The model class of a link or of a list of links, else null. */
        final Class<?> linkClass;
        final boolean list;

        Property(Field field, String name, Class<?> linkClass, boolean list) {
            this.field = field;
            this.name = name;
            this.linkClass = linkClass;
            this.list = list;
        }

        Object get(Object obj) {
            try {
                return field.get(obj);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object obj, Object value) {
            try {
                field.set(obj, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final Map<Class<?>, ModelSchema> CACHE = new HashMap<>();

    final Class<?> clazz;
    final List<Property> properties = new ArrayList<>();
    final Property primaryKey;
    /** Whether any property links to model objects. */
    final boolean hasLinks;
    private final Map<String, Property> byName = new HashMap<>();

    static synchronized ModelSchema of(Class<?> clazz) {
        ModelSchema schema = CACHE.get(clazz);
        if (schema == null) {
            schema = new ModelSchema(clazz);
            CACHE.put(clazz, schema);
        }
        return schema;
    }

    static boolean isModelClass(Class<?> clazz) {
        return clazz != null && RealmModel.class.isAssignableFrom(clazz)
                && clazz != RealmObject.class && clazz != RealmModel.class;
    }

    private ModelSchema(Class<?> clazz) {
        this.clazz = clazz;
        Property pk = null;
        for (Field f : clazz.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                    || f.isAnnotationPresent(Ignore.class) || f.isAnnotationPresent(LinkingObjects.class)) {
                continue;
            }
            Class<?> type = f.getType();
            Class<?> link = null;
            boolean list = false;
            if (RealmList.class.isAssignableFrom(type)) {
                list = true;
                Type g = f.getGenericType();
                if (g instanceof ParameterizedType) {
                    Type arg = ((ParameterizedType) g).getActualTypeArguments()[0];
                    if (arg instanceof Class && isModelClass((Class<?>) arg)) {
                        link = (Class<?>) arg;
                    }
                }
            } else if (isModelClass(type)) {
                link = type;
            } else if (!isValueType(type)) {
                continue; // not a type Realm stores
            }
            f.setAccessible(true);
            String name = f.getName();
            RealmField rf = f.getAnnotation(RealmField.class);
            if (rf != null) {
                String stored = !rf.name().isEmpty() ? rf.name() : rf.value();
                if (!stored.isEmpty()) {
                    name = stored;
                }
            }
            Property p = new Property(f, name, link, list);
            properties.add(p);
            byName.put(name, p);
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                pk = p;
            }
        }
        boolean links = false;
        for (Property p : properties) {
            byName.putIfAbsent(p.field.getName(), p);
            links |= p.linkClass != null;
        }
        primaryKey = pk;
        hasLinks = links;
    }

    private static boolean isValueType(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Date.class || t == byte[].class
                || Number.class.isAssignableFrom(t) || t == Boolean.class;
    }

    Property require(String name) {
        Property p = byName.get(name);
        if (p == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name
                    + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
        return p;
    }

    /** Checks a dotted path such as "deck.identifier" against the schema. */
    void checkPath(String path) {
        ModelSchema s = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            Property p = s.require(parts[i]);
            if (i < parts.length - 1) {
                if (p.linkClass == null) {
                    throw new IllegalArgumentException("Invalid query: '" + parts[i] + "' in '"
                            + path + "' is not a link.");
                }
                s = of(p.linkClass);
            }
        }
    }

    /**
     * Every value a dotted path reaches from obj: a list of links or a list of values gives one
     * entry per element; a null link gives a single null.
     */
    static List<Object> values(Object obj, String path) {
        List<Object> current = Collections.singletonList(obj);
        for (String part : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) {
                    next.add(null);
                    continue;
                }
                Object v = of(o.getClass()).require(part).get(o);
                if (v instanceof RealmList) {
                    next.addAll((RealmList<?>) v);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    /** The values of every property, links and lists compared by what they hold. */
    Object[] snapshot(Object obj) {
        Object[] values = new Object[properties.size()];
        for (int i = 0; i < values.length; i++) {
            Object v = properties.get(i).get(obj);
            if (v instanceof RealmList) {
                v = new ArrayList<>((RealmList<?>) v);
            } else if (v instanceof byte[]) {
                v = java.util.Arrays.toString((byte[]) v);
            }
            values[i] = v;
        }
        return values;
    }
}
