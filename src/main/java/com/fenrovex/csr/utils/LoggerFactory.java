/*
 * Hands out Logger objects through one static field that the constructor, getLogger and setLogger
 * all overwrite; the Class argument is never read.
 */
package com.fenrovex.csr.utils;

public class LoggerFactory {

    private static Logger logger;

    public LoggerFactory(Class clazz) {

        logger = new Logger();
    }

    public static Logger getLogger(Class clazz) {
        logger = new Logger();
        return logger;
    }

    public void setLogger(Logger log) {
        logger = log;
    }
}
