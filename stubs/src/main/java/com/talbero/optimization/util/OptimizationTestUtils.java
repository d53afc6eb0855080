/* Stand-in for the platform's com.talbero.optimization.util.OptimizationTestUtils, which is not in this tree. */
package com.talbero.optimization.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Helpers for optimization tests.
 */
public final class OptimizationTestUtils {
    private static final Logger LOGGER = Logger.getLogger(OptimizationTestUtils.class);

    private OptimizationTestUtils() {
    }

    /**
     * Loads the problem solutions the system ships for its problem types. The stand-in platform ships
     * none (they are Groovy extensions of the real product), so there is nothing to load.
     */
    public static void loadSystemProvidedProblemSolutions() {
        LOGGER.info("No system-provided problem solutions to load");
    }

    /**
     * The file's text (UTF-8).
     */
    public static String getFileContent(File inFile) {
        try {
            return new String(Files.readAllBytes(inFile.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + inFile, e);
        }
    }
}
