/* Stand-in for the platform's com.talbero.optimization.rise.BaseRiseTest, which is not in this tree. */
package com.talbero.optimization.rise;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.After;

/**
 * Base for optimization tests; log levels changed through _loggerControl are restored after each test.
 */
public class BaseRiseTest {

    protected final LoggerControl _loggerControl = new LoggerControl();

    @After
    public void restoreLogLevels() {
        _loggerControl.restore();
    }

    public static class LoggerControl {
        private final Map<String, Level> _saved = new HashMap<>();

        public void setLevel(String inLoggerName, Level inLevel) {
            Logger logger = Logger.getLogger(inLoggerName);
            if (!_saved.containsKey(inLoggerName)) {
                _saved.put(inLoggerName, logger.getLevel());
            }
            logger.setLevel(inLevel);
        }

        void restore() {
            _saved.forEach((name, level) -> Logger.getLogger(name).setLevel(level));
            _saved.clear();
        }
    }
}
