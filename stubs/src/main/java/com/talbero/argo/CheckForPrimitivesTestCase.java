/* Stand-in for the platform's com.talbero.argo.CheckForPrimitivesTestCase, which is not in this tree. */
package com.talbero.argo;

import com.talbero.framework.persistence.HibernatingEntity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Checks the entities of a module (classes under com.talbero extending HibernatingEntity whose package contains
 * getModuleName()): their persisted properties (getters with a setter) must not have primitive types, since a
 * persisted value may be null.
 */
public abstract class CheckForPrimitivesTestCase extends TestCase {

    public CheckForPrimitivesTestCase(String inName) {
        super(inName);
    }

    /** A package fragment, e.g. ".yard.", selecting the module's classes. */
    public abstract String getModuleName();

    public void testEntitiesHaveNoPrimitiveProperties() {
        List<String> problems = new ArrayList<>();
        for (Class<?> entity : findEntityClasses(getModuleName())) {
            for (Method getter : entity.getDeclaredMethods()) {
                if (isPersistedGetter(entity, getter) && getter.getReturnType().isPrimitive()) {
                    problems.add(entity.getName() + "." + getter.getName() + " returns " + getter.getReturnType());
                }
            }
        }
        assertTrue("primitive persisted properties: " + problems, problems.isEmpty());
    }

    static boolean isPersistedGetter(Class<?> inEntity, Method inGetter) {
        String name = inGetter.getName();
        if (!Modifier.isPublic(inGetter.getModifiers()) || Modifier.isStatic(inGetter.getModifiers()) || inGetter.getParameterCount() != 0
                || !name.startsWith("get") || name.length() <= 3) {
            return false;
        }
        for (Method m : inEntity.getMethods()) {
            if (m.getName().equals("set" + name.substring(3)) && m.getParameterCount() == 1) {
                return true;
            }
        }
        return false;
    }

    /** The entity classes (abstract ones included) under com.talbero whose package contains inModuleName. */
    static Set<Class<?>> findEntityClasses(String inModuleName) {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
            @Override
            protected boolean isCandidateComponent(AnnotatedBeanDefinition inDefinition) {
                return inDefinition.getMetadata().isIndependent();
            }
        };
        scanner.addIncludeFilter(new AssignableTypeFilter(HibernatingEntity.class));
        Set<Class<?>> classes = new LinkedHashSet<>();
        for (BeanDefinition bd : scanner.findCandidateComponents("com.talbero")) {
            String name = bd.getBeanClassName();
            if (name != null && ("." + name).contains(inModuleName)) {
                try {
                    classes.add(Class.forName(name));
                } catch (ClassNotFoundException | LinkageError e) {
                    throw new IllegalStateException("cannot load " + name, e);
                }
            }
        }
        return classes;
    }
}
