// Stands in for the old Danga client's own logger com.danga.MemCached.Logger (levels 0 debug .. 4 fatal):
// getLogger/setLevel handed on to the log4j logger of the same name.
package com.danga.MemCached;

import org.apache.log4j.Level;

public class Logger {
    private static final Level[] LEVELS = {Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL};
    private final org.apache.log4j.Logger log;

    private Logger(String name) {
        log = org.apache.log4j.Logger.getLogger(name);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void setLevel(int level) {
        log.setLevel(LEVELS[level]);
    }
}
