// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.intf.plugin.helpers;

/**
 * Load factors of a node.
 */
public class Loadfactors {
}
