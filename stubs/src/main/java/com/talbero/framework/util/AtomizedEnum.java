/* Stand-in for the platform's com.talbero.framework.util.AtomizedEnum, which is not in this tree. */
package com.talbero.framework.util;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the platform's "atoms": a fixed set of named instances per class. Each instance registers itself
 * under its class and key when it is constructed, so the static look-ups below find it.
 */
public abstract class AtomizedEnum implements Serializable {
    private static final Map<Class<?>, Map<String, AtomizedEnum>> REGISTRY = new ConcurrentHashMap<>();

    private final String _key;
    private final String _descriptionResKey;
    private final String _codeResKey;
    private final String _backgroundColor;
    private final String _foregroundColor;
    private final String _iconIdPath;

    protected AtomizedEnum(String inKey) {
        this(inKey, "atom." + inKey + ".description", "atom." + inKey + ".code", "", "", "");
    }

    protected AtomizedEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor,
                           String inForegroundColor, String inIconIdPath) {
        _key = inKey;
        _descriptionResKey = inDescriptionResKey;
        _codeResKey = inCodeResKey;
        _backgroundColor = inBackgroundColor;
        _foregroundColor = inForegroundColor;
        _iconIdPath = inIconIdPath;
        Map<String, AtomizedEnum> byKey = REGISTRY.computeIfAbsent(getClass(), c -> Collections.synchronizedMap(new LinkedHashMap<>()));
        byKey.put(inKey, this);
    }

    /** The instance of inClass with key inName, or null. */
    protected static AtomizedEnum getEnum(Class inClass, String inName) {
        if (inName == null) {
            return null;
        }
        return registered(inClass).get(inName);
    }

    /** The instances of inClass by key, in declaration order. */
    protected static Map getEnumMap(Class inClass) {
        return new LinkedHashMap<>(registered(inClass));
    }

    /** The instances of inClass in declaration order. */
    public static List getEnumList(Class inClass) {
        return new ArrayList<>(registered(inClass).values());
    }

    protected static Iterator iterator(Class inClass) {
        return getEnumList(inClass).iterator();
    }

    private static Map<String, AtomizedEnum> registered(Class<?> inClass) {
        try {
            // Make sure the constants of inClass have been created.
            Class.forName(inClass.getName(), true, inClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Map<String, AtomizedEnum> byKey = REGISTRY.get(inClass);
        if (byKey == null) {
            return Collections.emptyMap();
        }
        synchronized (byKey) {
            return new LinkedHashMap<>(byKey);
        }
    }

    public String getKey() {
        return _key;
    }

    public String getName() {
        return _key;
    }

    public PropertyKey getDescriptionPropertyKey() {
        return PropertyKeyFactory.keyWithFormat(_descriptionResKey, _key);
    }

    public PropertyKey getCodePropertyKey() {
        return PropertyKeyFactory.keyWithFormat(_codeResKey, _key);
    }

    public String getBackgroundColor() {
        return _backgroundColor;
    }

    /** The persistence user type of this atom class, named after the atom by the platform's convention. */
    public String getMappingClassName() {
        return getClass().getName().replace(".business.atoms.", ".persistence.atoms.UserType");
    }

    /** Keeps one instance per key when an atom is deserialized. */
    protected Object readResolve() {
        AtomizedEnum registeredInstance = getEnum(getClass(), _key);
        return registeredInstance != null ? registeredInstance : this;
    }

    @Override
    public String toString() {
        return _key;
    }
}
