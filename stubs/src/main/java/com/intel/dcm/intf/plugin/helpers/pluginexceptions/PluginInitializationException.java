// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * A plug-in or node could not be set up.
 */
public class PluginInitializationException extends Exception {
    public PluginInitializationException() {
    }

    public PluginInitializationException(String message) {
        super(message);
    }
}
