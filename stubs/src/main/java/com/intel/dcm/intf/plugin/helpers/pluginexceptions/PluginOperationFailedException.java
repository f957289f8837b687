// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * An operation on a device failed for the reason it carries.
 */
public class PluginOperationFailedException extends Exception {
    private final PluginOperationFailureReason reason;

    public PluginOperationFailedException(String message, PluginOperationFailureReason reason) {
        super(message);
        this.reason = reason;
    }

    public PluginOperationFailureReason getOperationFailureReason() {
        return reason;
    }
}
