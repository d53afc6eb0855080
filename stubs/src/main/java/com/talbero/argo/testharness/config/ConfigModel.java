/* Stand-in for the platform's com.talbero.argo.testharness.config.ConfigModel, which is not in this tree. */
package com.talbero.argo.testharness.config;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.Config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

/** Configuration settings a test wants; written by the FrameworkFixture (harness().writeModel(model)). */
public class ConfigModel {
    private static final Logger LOGGER = Logger.getLogger(ConfigModel.class);
    private static final Random RANDOM = new Random();
    private final Map<Config<?>, Object> _settings = new LinkedHashMap<>();

    public <T> ConfigModel withConfig(Config<T> inConfig, T inValue) {
        _settings.put(inConfig, inValue);
        return this;
    }

    public ConfigModel withConfig(BooleanConfig inConfig, boolean inValue) {
        _settings.put(inConfig, inValue);
        return this;
    }

    /** The setting on or off at random (the choice is logged, to reproduce a failure). */
    public ConfigModel withRandom(BooleanConfig inConfig) {
        boolean value = RANDOM.nextBoolean();
        LOGGER.info("random setting " + inConfig + " = " + value);
        _settings.put(inConfig, value);
        return this;
    }

    public Map<Config<?>, Object> getSettings() {
        return Collections.unmodifiableMap(_settings);
    }

    @Override
    public String toString() {
        return "ConfigModel" + _settings;
    }
}
