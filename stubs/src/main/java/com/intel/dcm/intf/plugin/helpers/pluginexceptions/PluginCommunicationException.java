// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * The device did not answer as it should.
 */
public class PluginCommunicationException extends Exception {
    public PluginCommunicationException() {
    }

    public PluginCommunicationException(String message) {
        super(message);
    }
}
