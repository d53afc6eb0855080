/* Stand-in for the platform's com.talbero.argo.business.snx.SnxUtil, which is not in this tree. */
package com.talbero.argo.business.snx;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * SNX helpers: finds the importer of an element and the exporter of an entity, and converts values to and from
 * attribute text. Importers and exporters are found on the class path under com.talbero by their naming
 * convention: Snx&lt;Entity&gt;Importer / Snx&lt;Entity&gt;Exporter. An importer handles the element named after its entity
 * (YardBinPath: yard-bin-path) and the elements named by the E_ constants of the interfaces it implements.
 */
public class SnxUtil {
    private static final Logger LOGGER = Logger.getLogger(SnxUtil.class);
    private static final String BASE_PACKAGE = "com.talbero";
    /** The date format of date attributes. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static Map<String, Class<?>> _importersByElement;
    private static Map<String, Class<?>> _exportersByEntity;

    private SnxUtil() {
    }

    /** A new importer for elements named inElementName, or null if none handles it. */
    public static AbstractSnxEntityImporter getSnxImporterForElement(String inElementName) {
        Class<?> c = importers().get(inElementName);
        return c == null ? null : (AbstractSnxEntityImporter) instantiate(c);
    }

    /** A new exporter for the entity named inEntityName, or null if there is none. */
    public static IEntityXmlExporter getSnxExporterForEntity(String inEntityName) {
        Class<?> c = exporters().get(inEntityName);
        return c == null ? null : (IEntityXmlExporter) instantiate(c);
    }

    private static Object instantiate(Class<?> inClass) {
        try {
            return inClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + inClass.getName(), e);
        }
    }

    private static synchronized Map<String, Class<?>> importers() {
        if (_importersByElement == null) {
            Map<String, Class<?>> map = new HashMap<>();
            for (Class<?> c : scan(AbstractSnxEntityImporter.class)) {
                String entity = entityOf(c, "Importer");
                if (entity == null) {
                    continue;
                }
                for (Class<?> itf : allInterfaces(c, new java.util.LinkedHashSet<>())) {
                    for (Field f : itf.getDeclaredFields()) {
                        if (f.getName().startsWith("E_") && f.getType() == String.class && Modifier.isStatic(f.getModifiers())) {
                            try {
                                map.putIfAbsent((String) f.get(null), c);
                            } catch (IllegalAccessException e) {
                                LOGGER.debug("cannot read " + f, e);
                            }
                        }
                    }
                }
                map.put(hyphenate(entity), c);
            }
            _importersByElement = map;
        }
        return _importersByElement;
    }

    private static synchronized Map<String, Class<?>> exporters() {
        if (_exportersByEntity == null) {
            Map<String, Class<?>> map = new HashMap<>();
            for (Class<?> c : scan(IEntityXmlExporter.class)) {
                String entity = entityOf(c, "Exporter");
                if (entity != null) {
                    map.put(entity, c);
                }
            }
            _exportersByEntity = map;
        }
        return _exportersByEntity;
    }

    private static java.util.Set<Class<?>> allInterfaces(Class<?> inClass, java.util.Set<Class<?>> inOut) {
        for (Class<?> c = inClass; c != null; c = c.getSuperclass()) {
            for (Class<?> itf : c.getInterfaces()) {
                if (inOut.add(itf)) {
                    allInterfaces(itf, inOut);
                }
            }
        }
        return inOut;
    }

    private static String entityOf(Class<?> inClass, String inSuffix) {
        String name = inClass.getSimpleName();
        if (!name.startsWith("Snx") || !name.endsWith(inSuffix) || Modifier.isAbstract(inClass.getModifiers())) {
            return null;
        }
        return name.substring(3, name.length() - inSuffix.length());
    }

    private static java.util.List<Class<?>> scan(Class<?> inBase) {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AssignableTypeFilter(inBase));
        java.util.List<Class<?>> classes = new java.util.ArrayList<>();
        for (BeanDefinition bd : scanner.findCandidateComponents(BASE_PACKAGE)) {
            try {
                classes.add(Class.forName(bd.getBeanClassName()));
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("SNX class not loadable: " + bd.getBeanClassName(), e);
            }
        }
        return classes;
    }

    /** "YardBinPath" -&gt; "yard-bin-path". */
    static String hyphenate(String inCamel) {
        return inCamel.replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase();
    }

    /** The text of an attribute holding inValue, or null for no value. */
    public static String formatValue(Object inValue) {
        if (inValue == null) {
            return null;
        }
        if (inValue instanceof Geometry) {
            return new WKTWriter().write((Geometry) inValue);
        }
        if (inValue instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) inValue);
        }
        if (inValue instanceof AtomizedEnum) {
            return ((AtomizedEnum) inValue).getKey();
        }
        if (inValue instanceof Enum) {
            return ((Enum<?>) inValue).name();
        }
        return inValue.toString();
    }

    /** The value of class inClass written as inText in attribute inAttributeName. */
    public static Object parseValue(String inAttributeName, String inText, Class inClass) throws BizViolation {
        IPropertyResolver resolver = ArgoUtils.getPropertyResolver(inClass);
        if (resolver != null) {
            return resolver.resolve(inAttributeName, inText);
        }
        String text = inText.trim();
        try {
            if (inClass == null || inClass == String.class || inClass == Object.class) {
                return inText;
            }
            if (inClass == Long.class || inClass == long.class) {
                return Long.valueOf(text);
            }
            if (inClass == Integer.class || inClass == int.class) {
                return Integer.valueOf(text);
            }
            if (inClass == Short.class || inClass == short.class) {
                return Short.valueOf(text);
            }
            if (inClass == Double.class || inClass == double.class) {
                return Double.valueOf(text);
            }
            if (inClass == Float.class || inClass == float.class) {
                return Float.valueOf(text);
            }
            if (inClass == Boolean.class || inClass == boolean.class) {
                if ("true".equalsIgnoreCase(text) || "Y".equalsIgnoreCase(text) || "1".equals(text)) {
                    return Boolean.TRUE;
                }
                if ("false".equalsIgnoreCase(text) || "N".equalsIgnoreCase(text) || "0".equals(text)) {
                    return Boolean.FALSE;
                }
                throw AbstractSnxEntityImporter.invalidValue(inAttributeName, inText);
            }
            if (Date.class.isAssignableFrom(inClass)) {
                return text.matches("-?\\d+") ? new Date(Long.parseLong(text)) : new SimpleDateFormat(DATE_FORMAT).parse(text);
            }
            if (Geometry.class.isAssignableFrom(inClass)) {
                return new WKTReader().read(text);
            }
            if (AtomizedEnum.class.isAssignableFrom(inClass)) {
                Object atom = atomOf(inClass, text);
                if (atom == null) {
                    throw AbstractSnxEntityImporter.invalidValue(inAttributeName, inText);
                }
                return atom;
            }
            if (inClass.isEnum()) {
                return Enum.valueOf(inClass, text);
            }
        } catch (NumberFormatException | ParseException | java.text.ParseException | ReflectiveOperationException e) {
            throw AbstractSnxEntityImporter.invalidValue(inAttributeName, inText);
        } catch (IllegalArgumentException e) {
            throw AbstractSnxEntityImporter.invalidValue(inAttributeName, inText);
        }
        throw AbstractSnxEntityImporter.invalidValue(inAttributeName, inText);
    }

    /** The atom of class inClass with key inKey: through the class's getEnum(String), else the atom registry. */
    private static Object atomOf(Class inClass, String inKey) throws ReflectiveOperationException {
        try {
            return inClass.getMethod("getEnum", String.class).invoke(null, inKey);
        } catch (NoSuchMethodException e) {
            Method registry = AtomizedEnum.class.getDeclaredMethod("getEnum", Class.class, String.class);
            registry.setAccessible(true);
            return registry.invoke(null, inClass, inKey);
        }
    }

    /** The type of field inFieldId of inEntity: the parameter type of its setter, else the return type of its getter. */
    public static Class getFieldType(Object inEntity, MetafieldId inFieldId) {
        String id = inFieldId.getFieldId();
        String prop = Character.toUpperCase(id.charAt(0)) + id.substring(1);
        Class getterType = null;
        for (Method m : inEntity.getClass().getMethods()) {
            if (m.getName().equals("set" + prop) && m.getParameterCount() == 1) {
                return m.getParameterTypes()[0];
            }
            if ((m.getName().equals("get" + prop) || m.getName().equals("is" + prop)) && m.getParameterCount() == 0) {
                getterType = m.getReturnType();
            }
        }
        return getterType != null ? getterType : String.class;
    }
}
