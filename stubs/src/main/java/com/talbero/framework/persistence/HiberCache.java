/* Stand-in for the platform's com.talbero.framework.persistence.HiberCache, which is not in this tree. */
package com.talbero.framework.persistence;

import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapping facts about the entity classes: the classes extending {@link HibernatingEntity} under com.talbero (found
 * on the classpath once), their fields (one per getter) and the types of those fields.
 */
public class HiberCache {
    private static Map<String, Class<?>> _entityClasses;

    private HiberCache() {
    }

    /** The entity classes by entity (simple class) name. */
    public static synchronized Map<String, Class<?>> getEntityClasses() {
        if (_entityClasses == null) {
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
                @Override
                protected boolean isCandidateComponent(org.springframework.beans.factory.annotation.AnnotatedBeanDefinition inDefinition) {
                    return inDefinition.getMetadata().isIndependent();
                }
            };
            scanner.addIncludeFilter(new AssignableTypeFilter(HibernatingEntity.class));
            Map<String, Class<?>> classes = new LinkedHashMap<>();
            for (BeanDefinition definition : scanner.findCandidateComponents("com.talbero")) {
                try {
                    Class<?> entityClass = Class.forName(definition.getBeanClassName(), false, HiberCache.class.getClassLoader());
                    classes.putIfAbsent(entityClass.getSimpleName(), entityClass);
                } catch (ClassNotFoundException | LinkageError e) {
                    // not loadable here: not an entity of this application
                }
            }
            _entityClasses = classes;
        }
        return _entityClasses;
    }

    /** The entity class named inEntityName, or null. */
    public static Class<?> getEntityClass(String inEntityName) {
        return getEntityClasses().get(inEntityName);
    }

    /** The mapping of an entity: its name, class and property names (or null for an unknown entity). */
    public static ClassMetadata getClassMetadata(String inEntityName) {
        Class<?> entityClass = getEntityClass(inEntityName);
        if (entityClass == null) {
            return null;
        }
        String[] properties = propertyGetters(entityClass).keySet().toArray(new String[0]);
        return (ClassMetadata) Proxy.newProxyInstance(HiberCache.class.getClassLoader(), new Class<?>[]{ClassMetadata.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getEntityName":
                            return inEntityName;
                        case "getMappedClass":
                            return entityClass;
                        // Lists every public no-argument getter except getPrimaryKey and
                        // getEntityName, mapped or not. Hibernate lists only mapped properties and
                        // leaves out the identifier.
                        case "getPropertyNames":
                            return properties.clone();
                        // Answers the type from the first entity class with a getter of that name,
                        // which need not be this entity, and null when no class has one. Hibernate
                        // answers for this entity's own property.
                        case "getPropertyType":
                            return getFieldType((String) args[0]);
                        case "toString":
                            return "ClassMetadata[" + inEntityName + "]";
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        // Every other ClassMetadata method throws here, the identifier methods
                        // included, where Hibernate answers them.
                        default:
                            throw new UnsupportedOperationException("ClassMetadata." + method.getName());
                    }
                });
    }

    /** The class of the values of field inFieldId (the return type of its getter), or null if no entity has it. */
    public static Class getFieldClass(String inFieldId) {
        Method getter = findGetter(inFieldId);
        return getter == null ? null : getter.getReturnType();
    }

    /** The mapping type of field inFieldId (entity reference, collection or plain value), or null if no entity has it. */
    public static Type getFieldType(String inFieldId) {
        Class<?> fieldClass = getFieldClass(inFieldId);
        if (fieldClass == null) {
            return null;
        }
        boolean entity = HibernatingEntity.class.isAssignableFrom(fieldClass);
        boolean collection = Collection.class.isAssignableFrom(fieldClass) || Map.class.isAssignableFrom(fieldClass);
        return (Type) Proxy.newProxyInstance(HiberCache.class.getClassLoader(), new Class<?>[]{Type.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "isEntityType":
                case "isAssociationType":
                    return entity;
                case "isCollectionType":
                    return collection;
                // Always false here, so an embedded component reads as a plain value; Hibernate's
                // component types answer true.
                case "isComponentType":
                case "isAnyType":
                    return false;
                case "getReturnedClass":
                    return fieldClass;
                case "getName":
                case "toString":
                    return fieldClass.getName();
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    throw new UnsupportedOperationException("Type." + method.getName());
            }
        });
    }

    /** The name of the entity that has field inFieldId (the entity class below a generated "...Hbr" class declaring it). */
    public static String getEntityNameForField(String inFieldId) {
        Method getter = findGetter(inFieldId);
        if (getter == null) {
            return null;
        }
        Class<?> declaring = getter.getDeclaringClass();
        if (declaring.getSimpleName().endsWith("Hbr")) {
            for (Class<?> entityClass : getEntityClasses().values()) {
                if (entityClass.getSuperclass() == declaring) {
                    return entityClass.getSimpleName();
                }
            }
        }
        return declaring.getSimpleName();
    }

    private static Method findGetter(String inFieldId) {
        for (Class<?> entityClass : getEntityClasses().values()) {
            Method getter = propertyGetters(entityClass).get(inFieldId);
            if (getter != null) {
                return getter;
            }
        }
        return null;
    }

    /** The public getters of an entity class (up to HibernatingEntity) by field id. */
    private static Map<String, Method> propertyGetters(Class<?> inEntityClass) {
        Map<String, Method> getters = new LinkedHashMap<>();
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = inEntityClass; c != null && c != HibernatingEntity.class && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Method method : c.getDeclaredMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterCount() != 0 || method.getReturnType() == void.class
                        || !Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers())
                        || "getPrimaryKey".equals(name) || "getEntityName".equals(name)) {
                    continue;
                }
                getters.putIfAbsent(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), method);
            }
        }
        return getters;
    }
}
