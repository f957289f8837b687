// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.intf.plugin;

/**
 * Server management offered by a plug-in.
 */
public interface ServerMgmt {
}
