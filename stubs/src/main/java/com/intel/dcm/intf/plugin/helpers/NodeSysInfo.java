// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.intf.plugin.helpers;

/**
 * System information of a node.
 */
public class NodeSysInfo {
    public String nodePlatformId;
    public String deviceType;
}
