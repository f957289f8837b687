// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.intf.plugin.helpers;

/**
 * Receives the result of a node call, or the error that ended it.
 */
public interface NodeCommEventHandler {
    void handleEvent(Object result, Exception error);
}
