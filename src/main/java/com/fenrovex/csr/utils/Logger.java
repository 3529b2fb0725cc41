package com.fenrovex.csr.utils;

/**
 * The logger handed out by LoggerFactory.
 */
public class Logger {
}
