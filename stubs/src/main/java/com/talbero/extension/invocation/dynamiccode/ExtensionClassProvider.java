/* Stand-in for the platform's extension class provider (IExtensionClassProvider implementation, bean "extensionClassProvider"). */
package com.talbero.extension.invocation.dynamiccode;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the class an extension names - the class declared in its code ("package ..." + "class X"), else a class
 * whose name is the extension name - from the classes of this server, and answers a new instance of it. Extension
 * code is not compiled: an extension whose class is not part of the server is absent (BizViolation).
 */
public class ExtensionClassProvider implements IExtensionClassProvider {

    private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)", Pattern.MULTILINE);
    private static final Pattern CLASS = Pattern.compile("\\bclass\\s+(\\w+)");

    @Override
    public Object getExtensionClassInstance(IExtension inExtension) throws BizViolation {
        String className = classNameOf(inExtension);
        try {
            Class<?> extensionClass = Class.forName(className, true, Thread.currentThread().getContextClassLoader() != null
                    ? Thread.currentThread().getContextClassLoader() : ExtensionClassProvider.class.getClassLoader());
            return extensionClass.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            throw BizViolation.create(PropertyKeyFactory.keyWithFormat("EXTENSION_CLASS_NOT_AVAILABLE",
                    "The class {1} of code extension {0} is not available on this server"), null, inExtension.getExtName(), className);
        } catch (ReflectiveOperationException e) {
            throw BizViolation.create(PropertyKeyFactory.keyWithFormat("EXTENSION_CLASS_NOT_INSTANTIABLE",
                    "The class {1} of code extension {0} cannot be instantiated: {2}"), null, inExtension.getExtName(), className, e);
        }
    }

    /** The fully qualified name of the class declared in the extension's code, else the extension name. */
    static String classNameOf(IExtension inExtension) {
        byte[] contents = inExtension.getExtContents();
        if (contents != null) {
            String code = new String(contents, StandardCharsets.UTF_8);
            Matcher classMatcher = CLASS.matcher(code);
            if (classMatcher.find()) {
                Matcher packageMatcher = PACKAGE.matcher(code);
                return packageMatcher.find() ? packageMatcher.group(1) + "." + classMatcher.group(1) : classMatcher.group(1);
            }
        }
        return inExtension.getExtName();
    }
}
