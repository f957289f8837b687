// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Why an operation on a device failed.
 */
public enum PluginOperationFailureReason {
    END_OF_MIBVIEW
}
