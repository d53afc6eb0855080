/* Stand-in for the platform's com.talbero.argo.CheckOverrideOfGetterSetterTestCase, which is not in this tree. */
package com.talbero.argo;

import com.talbero.framework.persistence.HibernatingEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Checks the entities of a module (see {@link CheckForPrimitivesTestCase#findEntityClasses}): an entity must not
 * override a persisted property's getter or setter inherited from its generated (persistence) superclass, since the
 * persistence layer reads and writes the fields through them.
 */
public abstract class CheckOverrideOfGetterSetterTestCase extends TestCase {

    public CheckOverrideOfGetterSetterTestCase(String inName) {
        super(inName);
    }

    /** A package fragment, e.g. ".yard.", selecting the module's classes. */
    public abstract String getModuleName();

    public void testEntitiesDoNotOverridePersistedGettersAndSetters() {
        List<String> problems = new ArrayList<>();
        for (Class<?> entity : CheckForPrimitivesTestCase.findEntityClasses(getModuleName())) {
            Class<?> superclass = entity.getSuperclass();
            if (superclass == null || superclass == HibernatingEntity.class || superclass == Object.class) {
                continue;
            }
            for (Method method : entity.getDeclaredMethods()) {
                if (!method.getName().startsWith("get") && !method.getName().startsWith("set") || method.isBridge()) {
                    continue;
                }
                try {
                    Method inherited = superclass.getMethod(method.getName(), method.getParameterTypes());
                    Method getter = method.getName().startsWith("get") ? inherited
                            : findGetter(superclass, "get" + method.getName().substring(3));
                    if (inherited.getDeclaringClass() != HibernatingEntity.class && getter != null
                            && CheckForPrimitivesTestCase.isPersistedGetter(superclass, getter)) {
                        problems.add(entity.getName() + "." + method.getName());
                    }
                } catch (NoSuchMethodException e) {
                    // not inherited: fine
                }
            }
        }
        assertTrue("entities overriding persisted getters/setters: " + problems, problems.isEmpty());
    }

    private static Method findGetter(Class<?> inClass, String inName) {
        try {
            return inClass.getMethod(inName);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
