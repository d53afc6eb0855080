/* Stand-in for the platform's com.talbero.framework.util.GroovyHelper, which is not in this tree. */
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import groovy.lang.DelegatingMetaClass;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;
import groovy.lang.GroovySystem;
import groovy.lang.MetaClass;
import org.codehaus.groovy.runtime.DefaultGroovyMethods;
import org.codehaus.groovy.runtime.metaclass.DefaultMetaClassInfo;
import org.easymock.EasyMock;
import org.easymock.IExpectationSetters;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Test helper for Groovy extension code: loads a Groovy class from a script (on the classpath or a file path) and
 * makes an instance whose calls to the named methods go to an EasyMock mock instead; expect() records what the mock
 * answers, replay()/verify() as in EasyMock.
 */
public class GroovyHelper {
    /** The mocked methods of the Groovy object, as one mock call per invocation. */
    public interface MockedMethods {
        Object invoke(String inMethodName, Object[] inArgs);
    }

    private final GroovyObject _object;
    private final MockedMethods _mock;

    private GroovyHelper(Class<?> inScriptClass, Set<String> inMockedMethods) throws ReflectiveOperationException {
        _mock = EasyMock.createMock(MockedMethods.class);
        // Registered for the class, and with the standard meta class fast path off, so that the class's calls to its
        // own methods are dispatched through it too.
        DefaultMetaClassInfo.setWithoutCustomMetaclassCreationHandle(true);
        MetaClass metaClass = new DelegatingMetaClass(GroovySystem.getMetaClassRegistry().getMetaClass(inScriptClass)) {
            @Override
            public Object invokeMethod(Object inTarget, String inName, Object[] inArgs) {
                if (inMockedMethods.contains(inName)) {
                    return _mock.invoke(inName, inArgs == null ? new Object[0] : inArgs);
                }
                return super.invokeMethod(inTarget, inName, inArgs);
            }

            @Override
            public Object invokeMethod(Class inSender, Object inTarget, String inName, Object[] inArgs, boolean inIsCallToSuper,
                                       boolean inFromInsideClass) {
                if (!inIsCallToSuper && inMockedMethods.contains(inName)) {
                    return _mock.invoke(inName, inArgs == null ? new Object[0] : inArgs);
                }
                return super.invokeMethod(inSender, inTarget, inName, inArgs, inIsCallToSuper, inFromInsideClass);
            }

            @Override
            public Object invokeMethod(Object inTarget, String inName, Object inArgs) {
                Object[] args = inArgs == null ? new Object[0] : inArgs instanceof Object[] ? (Object[]) inArgs : new Object[]{inArgs};
                return invokeMethod(inTarget, inName, args);
            }
        };
        metaClass.initialize();
        GroovySystem.getMetaClassRegistry().setMetaClass(inScriptClass, metaClass);
        _object = (GroovyObject) inScriptClass.getDeclaredConstructor().newInstance();
        _object.setMetaClass(metaClass);
    }

    /** Loads the script at inScriptPath and instantiates its class, with the methods inMockedMethods mocked. */
    public static GroovyHelper create(String inScriptPath, String... inMockedMethods) {
        try (GroovyClassLoader loader = new GroovyClassLoader(GroovyHelper.class.getClassLoader())) {
            Class<?> scriptClass = loader.parseClass(readScript(inScriptPath), new File(inScriptPath).getName());
            return new GroovyHelper(scriptClass, new HashSet<>(Arrays.asList(inMockedMethods)));
        } catch (IOException | ReflectiveOperationException e) {
            throw BizFailure.wrap(e);
        }
    }

    private static String readScript(String inScriptPath) throws IOException {
        String resource = inScriptPath.startsWith("/") ? inScriptPath.substring(1) : inScriptPath;
        try (InputStream in = GroovyHelper.class.getClassLoader().getResourceAsStream(resource)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        File file = new File(inScriptPath);
        if (!file.isFile()) {
            throw new IOException("Groovy script not found on the classpath or as a file: " + inScriptPath);
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Records a call of the mocked method inMethodName with inArgs; the answer is set on the result. */
    @SuppressWarnings("unchecked")
    public <T> IExpectationSetters<T> expect(String inMethodName, Object... inArgs) {
        return (IExpectationSetters<T>) EasyMock.expect(_mock.invoke(inMethodName, inArgs));
    }

    public void replay() {
        EasyMock.replay(_mock);
    }

    public void verify() {
        EasyMock.verify(_mock);
    }

    /** Calls method inMethodName of the Groovy object. */
    public Object invokeMethod(String inMethodName, Object... inArgs) {
        return _object.invokeMethod(inMethodName, inArgs);
    }

    /** The Groovy object as inClass. */
    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> inClass) {
        return inClass.isInstance(_object) ? (T) _object : DefaultGroovyMethods.asType(_object, inClass);
    }

    /** A value holder with the one field inFieldId set to inValue. */
    public static ValueHolder createValueHolder(MetafieldId inFieldId, Object inValue) {
        ValueObject values = new ValueObject(inFieldId.getFieldId());
        values.setFieldValue(inFieldId, inValue);
        return values;
    }
}
