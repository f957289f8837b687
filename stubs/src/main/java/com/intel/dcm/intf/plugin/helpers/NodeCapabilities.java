// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.intf.plugin.helpers;

/**
 * The capabilities of a node or plug-in; none is set in a new one.
 */
public class NodeCapabilities {
}
