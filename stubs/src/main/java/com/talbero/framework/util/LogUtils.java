/* Stand-in for the platform's com.talbero.framework.util.LogUtils, which is not in this tree. */
package com.talbero.framework.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** log4j helpers. */
public class LogUtils {
    private LogUtils() {
    }

    /** Logs inMessage on inLogger at INFO even when the logger's level is higher. */
    public static void forceLogAtInfo(Logger inLogger, Object inMessage) {
        forceLog(inLogger, Level.INFO, inMessage);
    }

    public static void forceLogAtDebug(Logger inLogger, Object inMessage) {
        forceLog(inLogger, Level.DEBUG, inMessage);
    }

    public static boolean isLoggerEnabledFor(Logger inLogger, Level inLevel) {
        return inLogger.isEnabledFor(inLevel);
    }

    public static void setLogLevel(Class inClass, Level inLevel) {
        Logger.getLogger(inClass).setLevel(inLevel);
    }

    public static void setLogLevel(String inLoggerName, Level inLevel) {
        Logger.getLogger(inLoggerName).setLevel(inLevel);
    }

    /** Sets the level of the named logger; answers its level before, to restore with setLogLevel. */
    public static Level pushLogLevel(String inLoggerName, Level inLevel) {
        Logger logger = Logger.getLogger(inLoggerName);
        Level previous = logger.getLevel();
        logger.setLevel(inLevel);
        return previous;
    }

    private static void forceLog(Logger inLogger, Level inLevel, Object inMessage) {
        Level previous = inLogger.getLevel();
        if (!inLogger.isEnabledFor(inLevel)) {
            inLogger.setLevel(inLevel);
        }
        try {
            inLogger.log(inLevel, inMessage);
        } finally {
            inLogger.setLevel(previous);
        }
    }
}
