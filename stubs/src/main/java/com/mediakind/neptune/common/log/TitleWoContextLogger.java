/* Stand-in for the logging library's work-order context logger: a log4j Logger that hands every call to the logger it wraps. */
package com.mediakind.neptune.common.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TitleWoContextLogger extends Logger {
    // Passed as the caller class so location info (%C, %L) names the class that logged.
    private static final String FQCN = TitleWoContextLogger.class.getName();

    private final Logger logger;

    public TitleWoContextLogger(Logger logger) {
        super(logger.getName());
        this.logger = logger;
    }

    @Override
    public void debug(Object message) {
        logger.log(FQCN, Level.DEBUG, message, null);
    }

    @Override
    public void debug(Object message, Throwable t) {
        logger.log(FQCN, Level.DEBUG, message, t);
    }

    @Override
    public void info(Object message) {
        logger.log(FQCN, Level.INFO, message, null);
    }

    @Override
    public void info(Object message, Throwable t) {
        logger.log(FQCN, Level.INFO, message, t);
    }

    @Override
    public void warn(Object message) {
        logger.log(FQCN, Level.WARN, message, null);
    }

    @Override
    public void warn(Object message, Throwable t) {
        logger.log(FQCN, Level.WARN, message, t);
    }

    @Override
    public void error(Object message) {
        logger.log(FQCN, Level.ERROR, message, null);
    }

    @Override
    public void error(Object message, Throwable t) {
        logger.log(FQCN, Level.ERROR, message, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }
}
