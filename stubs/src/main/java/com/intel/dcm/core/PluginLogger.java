// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.core;

import java.util.logging.Logger;

/**
 * The server's log for plug-ins; here it writes to java.util.logging, where trace, debug and the
 * communication dump are below the default level.
 */
public final class PluginLogger {
    private static final Logger log = Logger.getLogger("plugin");

    private PluginLogger() {
    }

    public static void trace(String message) {
        log.finer(message);
    }

    public static void debug(String message) {
        log.fine(message);
    }

    public static void info(String message) {
        log.info(message);
    }

    public static void error(String message) {
        log.severe(message);
    }

    public static void commDump(String request, String response) {
        log.finest("request: " + request + "; response: " + response);
    }
}
