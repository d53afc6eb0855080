/* Stand-in for the platform's com.talbero.framework.presentation.models.AbstractViewModelBaseTestCase, which is not in this tree. */
package com.talbero.framework.presentation.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Map;

/**
 * Base of the tests that send view models through the client's compiled script (a JavaScript file) and back:
 * the suite loads the script into a JavaScript engine, and a test calls its functions with Gson-made JSON.
 */
public abstract class AbstractViewModelBaseTestCase<T> {

    private static ScriptEngine _engine;
    private static Gson _gson = new Gson();

    /** Loads the script inFileName of folder inDirectory into a fresh JavaScript engine. */
    protected static void setUpSuite(String inDirectory, String inFileName) throws Exception {
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");
        if (engine == null) {
            throw new IllegalStateException("no JavaScript engine on the classpath to run " + inFileName);
        }
        try (Reader reader = new FileReader(new File(inDirectory, inFileName))) {
            engine.eval(reader);
        }
        _engine = engine;
    }

    protected static GsonBuilder getDefaultGsonBuilder() {
        return new GsonBuilder().serializeNulls();
    }

    protected static void setGson(Gson inGson) {
        _gson = inGson;
    }

    protected static Gson getGson() {
        return _gson;
    }

    /** Calls the script's function inFunction with inArguments. */
    protected Object invoke(String inFunction, Object... inArguments) throws ScriptException, NoSuchMethodException {
        if (_engine == null) {
            throw new ScriptException("no script loaded (setUpSuite was not run)");
        }
        return ((Invocable) _engine).invokeFunction(inFunction, inArguments);
    }

    /** The model the script makes from the JSON of inExpected. */
    protected abstract T generateResultFromDartWithJson(T inExpected) throws Exception;

    /** The model the script makes from the field values inValues. */
    protected abstract T generateResultFromDartWithMap(Map<String, Object> inValues) throws Exception;
}
