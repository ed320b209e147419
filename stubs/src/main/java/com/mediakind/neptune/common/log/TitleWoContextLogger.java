/* Stand-in for the logging library's work-order context logger: a log4j Logger that hands every call to the logger it wraps. */
package com.mediakind.neptune.common.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class TitleWoContextLogger extends Logger {
    // Passed as the caller class so location info (%C, %L) names the class that logged.
    private static final String FQCN = TitleWoContextLogger.class.getName();

    private final Logger logger;

    public TitleWoContextLogger(Logger logger) {
        super(logger.getName());
        this.logger = logger;
    }

    @Override
    public void trace(Object message) {
        logger.log(FQCN, Level.TRACE, message, null);
    }

    @Override
    public void trace(Object message, Throwable t) {
        logger.log(FQCN, Level.TRACE, message, t);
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
    public void fatal(Object message) {
        logger.log(FQCN, Level.FATAL, message, null);
    }

    @Override
    public void fatal(Object message, Throwable t) {
        logger.log(FQCN, Level.FATAL, message, t);
    }

    @Override
    public void log(Priority priority, Object message) {
        logger.log(FQCN, priority, message, null);
    }

    @Override
    public void log(Priority priority, Object message, Throwable t) {
        logger.log(FQCN, priority, message, t);
    }

    @Override
    public void log(String callerFQCN, Priority priority, Object message, Throwable t) {
        logger.log(callerFQCN, priority, message, t);
    }

    @Override
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    public boolean isEnabledFor(Priority priority) {
        return logger.isEnabledFor(priority);
    }

    @Override
    public Level getEffectiveLevel() {
        return logger.getEffectiveLevel();
    }

    @Override
    public void setLevel(Level level) {
        logger.setLevel(level);
    }
}
