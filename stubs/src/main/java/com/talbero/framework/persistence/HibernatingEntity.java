/* Stand-in for the platform's com.talbero.framework.persistence.HibernatingEntity, which is not in this tree. */
package com.talbero.framework.persistence;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.util.synthesizer.FieldSynthesizerRegistry;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Base of every persisted entity. Fields are read and written through the entity's getters and setters:
 * field id "abnName" is getAbnName()/setAbnName(..); a dotted id follows references ("abnParentBin.abnName").
 * A field that only another class of the entity's persistent hierarchy has reads null (they share one table).
 * The store ({@link HibernateApi}) keeps entities by class and primary key.
 */
public abstract class HibernatingEntity implements Entity, Serializable {
    /** The classes of each persistent hierarchy, by its top persistent class. */
    private static final Map<Class<?>, List<Class<?>>> HIERARCHIES = new ConcurrentHashMap<>();

    public abstract Serializable getPrimaryKey();

    public String getEntityName() {
        return getClass().getSimpleName();
    }

    public Object getFieldValue(MetafieldId inFieldId) {
        return readPath(this, inFieldId.getQualifiedId());
    }

    /** The field's value as a Long (a number field, or the key of a referenced entity), null when not set. */
    public Long getFieldLong(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        if (value instanceof HibernatingEntity) {
            value = ((HibernatingEntity) value).getPrimaryKey();
        }
        return value == null ? null : ((Number) value).longValue();
    }

    /** The field's value as text, null when not set. */
    public String getFieldString(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        return value == null ? null : value.toString();
    }

    public Object getField(MetafieldId inFieldId) {
        return getFieldValue(inFieldId);
    }

    /** The values of the given fields (a reference to an entity as the entity's key), with the primary key. */
    public ValueObject getValueObject(MetafieldIdList inFieldIds) {
        ValueObject values = new ValueObject(getEntityName());
        values.setEntityPrimaryKey(getPrimaryKey());
        for (MetafieldId fieldId : inFieldIds) {
            Object value = getFieldValue(fieldId);
            values.setFieldValue(fieldId, value instanceof HibernatingEntity ? ((HibernatingEntity) value).getPrimaryKey() : value);
        }
        return values;
    }

    /** The values of all simple stored fields of the entity (those its getters answer, collections left out). */
    public ValueObject getValueObject() {
        return getValueObject(getSimpleFieldIds());
    }

    /** Ids of the stored fields the entity class declares getters for (below HibernatingEntity), collections and derived getters left out. */
    public MetafieldIdList getSimpleFieldIds() {
        return new MetafieldIdList(SIMPLE_FIELD_IDS.computeIfAbsent(getClass(), HibernatingEntity::simpleFieldIdsOf));
    }

    /** Simple field ids by entity class. */
    private static final Map<Class<?>, MetafieldIdList> SIMPLE_FIELD_IDS = new ConcurrentHashMap<>();

    private static MetafieldIdList simpleFieldIdsOf(Class<?> inClass) {
        MetafieldIdList ids = new MetafieldIdList();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (Class<?> c = inClass; c != null && c != HibernatingEntity.class && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterCount() != 0
                        || !java.lang.reflect.Modifier.isPublic(method.getModifiers())
                        || java.lang.reflect.Modifier.isStatic(method.getModifiers())
                        || java.util.Collection.class.isAssignableFrom(method.getReturnType())
                        || java.util.Map.class.isAssignableFrom(method.getReturnType())
                        || method.getReturnType() == void.class
                        || "getPrimaryKey".equals(name) || "getEntityName".equals(name)) {
                    continue;
                }
                String id = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                if (isStored(inClass, id, method.getReturnType()) && seen.add(id)) {
                    ids.add(MetafieldIdFactory.valueOf(id));
                }
            }
        }
        return ids;
    }

    /** Whether field inId is stored: a field of its name is its column, or a setter of its type writes it (a getter without either is derived). */
    private static boolean isStored(Class<?> inClass, String inId, Class<?> inType) {
        String setter = "set" + Character.toUpperCase(inId.charAt(0)) + inId.substring(1);
        for (Class<?> c = inClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (field.getName().equals(inId) || field.getName().equals("_" + inId)) {
                    return true;
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(setter) && method.getParameterCount() == 1 && method.getParameterTypes()[0] == inType) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {
        String id = inFieldId.getQualifiedId();
        int dot = id.lastIndexOf('.');
        Object target = dot < 0 ? this : readPath(this, id.substring(0, dot));
        if (target == null && inFieldValue != null) {
            // a component on the path (values kept in the entity's own row) is made when one of its fields is set, as the mapping does
            target = makeComponents(this, id.substring(0, dot));
        }
        if (target == null) {
            throw BizFailure.create("setFieldValue: no object at " + id.substring(0, dot) + " of " + this);
        }
        writeProperty(target, id.substring(dot + 1), inFieldValue);
    }

    /** Sets each changed field to its new value; the primary key is the store's and is not taken from the changes. */
    public void applyFieldChanges(FieldChanges inFieldChanges) {
        Serializable key = getPrimaryKey();
        for (MetafieldId fieldId : inFieldChanges.getFieldIds()) {
            setFieldValue(fieldId, inFieldChanges.getFieldChange(fieldId).getNewValue());
            if (!java.util.Objects.equals(key, getPrimaryKey())) {
                setFieldValue(fieldId, key);
            }
        }
    }

    /** Checks proposed changes; null when they are acceptable. Entities add their own rules. */
    public BizViolation validateChanges(FieldChanges inChanges) {
        return null;
    }

    /** Called before a new entity is saved through the CRUD path; subclasses may add changes. */
    public void preProcessInsert(FieldChanges inOutMoreChanges) {
    }

    /** Called before changes are applied through the CRUD path; subclasses may add changes. */
    public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
    }

    /** Called before the entity is deleted through the CRUD path. */
    public void preProcessDelete(FieldChanges inOutMoreChanges) {
    }

    /** Called by the store just before the entity is deleted. */
    public void preDelete() {
    }

    /** Lets an entity drop references to other entities before it is deleted. */
    public void clearFKRefsBeforeDelete() {
    }

    /** A reference to the stored entity of inClass with key inKey. */
    protected Object createShallow(Class inClass, Serializable inKey) {
        return HibernateApi.getInstance().load(inClass, inKey);
    }

    /** Reads a dotted path of properties from inObject; null as soon as a step is null. */
    static Object readPath(Object inObject, String inPath) {
        Object current = inObject;
        for (String node : inPath.split("\\.")) {
            if (current == null) {
                return null;
            }
            current = readProperty(current, node);
        }
        return current;
    }

    /** Reads property inName of inObject through its getter ("primaryKey" is the entity's key). */
    static Object readProperty(Object inObject, String inName) {
        if ("primaryKey".equals(inName) && inObject instanceof HibernatingEntity) {
            return ((HibernatingEntity) inObject).getPrimaryKey();
        }
        String suffix = Character.toUpperCase(inName.charAt(0)) + inName.substring(1);
        Method getter = findMethod(inObject.getClass(), "get" + suffix, 0);
        if (getter == null) {
            getter = findMethod(inObject.getClass(), "is" + suffix, 0);
        }
        if (getter == null && "lifeCycleState".equals(inName)) {
            // Entities that cannot be made obsolete have no life-cycle state.
            return null;
        }
        if (getter == null && inObject instanceof HibernatingEntity) {
            // A field no getter holds may be computed by a registered field synthesizer.
            Object value = FieldSynthesizerRegistry.synthesize(MetafieldIdFactory.valueOf(inName), new ValueSource() {
                @SuppressWarnings("unchecked")
                public <T> T getFieldValue(MetafieldId inFieldId) {
                    return (T) ((HibernatingEntity) inObject).getFieldValue(inFieldId);
                }
            });
            if (value != null) {
                return value;
            }
        }
        if (getter == null && inObject instanceof HibernatingEntity && isFieldOfHierarchy(inObject.getClass(), suffix)) {
            // All classes of a persistent hierarchy share one table: a field of another class reads null here.
            return null;
        }
        if (getter == null) {
            throw BizFailure.create("No field " + inName + " on " + inObject.getClass().getSimpleName());
        }
        return invoke(getter, inObject);
    }

    /** Whether a class of inClass's persistent hierarchy (the classes below its top persistent class) has a getter get/is + inSuffix. */
    private static boolean isFieldOfHierarchy(Class<?> inClass, String inSuffix) {
        for (Class<?> c : HIERARCHIES.computeIfAbsent(HibernateApi.topClass(inClass), HibernatingEntity::classesBelow)) {
            if (findMethod(c, "get" + inSuffix, 0) != null || findMethod(c, "is" + inSuffix, 0) != null) {
                return true;
            }
        }
        return false;
    }

    /** The classes of the project and platform that extend inTopClass, found on the class path by Spring's scanner. */
    private static List<Class<?>> classesBelow(Class<?> inTopClass) {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
            @Override
            protected boolean isCandidateComponent(AnnotatedBeanDefinition inDefinition) {
                return true;
            }
        };
        scanner.addIncludeFilter(new AssignableTypeFilter(inTopClass));
        List<Class<?>> classes = new ArrayList<>();
        for (BeanDefinition definition : scanner.findCandidateComponents("com.talbero")) {
            try {
                classes.add(Class.forName(definition.getBeanClassName(), false, inTopClass.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class that cannot be loaded has no fields to read
            }
        }
        return classes;
    }

    /** Follows the dotted path from inObject, making each component (not an entity) not there yet; the last object, null if an entity is missing. */
    private static Object makeComponents(Object inObject, String inPath) {
        Object current = inObject;
        for (String node : inPath.split("\\.")) {
            Object next = readProperty(current, node);
            Method getter = findMethod(current.getClass(), "get" + Character.toUpperCase(node.charAt(0)) + node.substring(1), 0);
            if (next == null && getter != null && !HibernatingEntity.class.isAssignableFrom(getter.getReturnType())) {
                try {
                    java.lang.reflect.Constructor<?> made = getter.getReturnType().getDeclaredConstructor();
                    made.setAccessible(true);
                    next = made.newInstance();
                } catch (ReflectiveOperationException e) {
                    return null;
                }
                writeProperty(current, node, next);
            }
            if (next == null) {
                return null;
            }
            current = next;
        }
        return current;
    }

    private static void writeProperty(Object inObject, String inName, Object inValue) {
        String setterName = "set" + Character.toUpperCase(inName.charAt(0)) + inName.substring(1);
        Method setter = null;
        for (Class<?> c = inObject.getClass(); c != null && setter == null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(setterName) && m.getParameterCount() == 1
                        && (inValue == null ? !m.getParameterTypes()[0].isPrimitive() : accepts(m.getParameterTypes()[0], inValue))) {
                    setter = m;
                    break;
                }
            }
        }
        if (setter == null && !(inObject instanceof HibernatingEntity)) {
            // a component's field without a setter is set as the mapping's field access sets it
            for (Class<?> c = inObject.getClass(); c != null; c = c.getSuperclass()) {
                for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                    if (field.getName().equals("_" + inName) || field.getName().equals(inName)) {
                        try {
                            field.setAccessible(true);
                            field.set(inObject, convert(field.getType(), inValue));
                            return;
                        } catch (IllegalAccessException e) {
                            throw BizFailure.wrap(e);
                        }
                    }
                }
            }
        }
        if (setter == null) {
            throw BizFailure.create("No setter for field " + inName + " on " + inObject.getClass().getSimpleName());
        }
        invoke(setter, inObject, convert(setter.getParameterTypes()[0], inValue));
    }

    private static boolean accepts(Class<?> inType, Object inValue) {
        Class<?> type = box(inType);
        return type.isInstance(inValue) || inValue instanceof Number && Number.class.isAssignableFrom(type)
                || inValue instanceof Number && HibernatingEntity.class.isAssignableFrom(type);
    }

    /** Converts a number to the numeric type a setter takes (an Integer for a Long field, ...). */
    private static Object convert(Class<?> inType, Object inValue) {
        Class<?> type = box(inType);
        if (!(inValue instanceof Number) || type.isInstance(inValue)) {
            return inValue;
        }
        if (HibernatingEntity.class.isAssignableFrom(type)) {
            // an entity reference set through its key
            return HibernateApi.getInstance().get(type, (Serializable) inValue);
        }
        Number n = (Number) inValue;
        if (type == Long.class) {
            return n.longValue();
        } else if (type == Integer.class) {
            return n.intValue();
        } else if (type == Double.class) {
            return n.doubleValue();
        } else if (type == Float.class) {
            return n.floatValue();
        } else if (type == Short.class) {
            return n.shortValue();
        }
        return inValue;
    }

    private static Class<?> box(Class<?> inType) {
        if (!inType.isPrimitive()) {
            return inType;
        }
        if (inType == long.class) {
            return Long.class;
        } else if (inType == int.class) {
            return Integer.class;
        } else if (inType == double.class) {
            return Double.class;
        } else if (inType == boolean.class) {
            return Boolean.class;
        } else if (inType == float.class) {
            return Float.class;
        } else if (inType == short.class) {
            return Short.class;
        }
        return inType;
    }

    /** Methods found by findMethod, by class, then name and parameter count. */
    private static final Map<Class<?>, Map<String, java.util.Optional<Method>>> METHODS = new ConcurrentHashMap<>();

    static Method findMethod(Class<?> inClass, String inName, int inParameterCount) {
        return METHODS.computeIfAbsent(inClass, k -> new ConcurrentHashMap<>()).computeIfAbsent(inName + "/" + inParameterCount, k -> {
            for (Class<?> c = inClass; c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(inName) && m.getParameterCount() == inParameterCount && !m.isBridge()) {
                        return java.util.Optional.of(m);
                    }
                }
            }
            return java.util.Optional.empty();
        }).orElse(null);
    }

    static Object invoke(Method inMethod, Object inTarget, Object... inArgs) {
        try {
            inMethod.setAccessible(true);
            return inMethod.invoke(inTarget, inArgs);
        } catch (IllegalAccessException e) {
            throw BizFailure.wrap(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw BizFailure.wrap(cause instanceof Exception ? (Exception) cause : e);
        }
    }
}
