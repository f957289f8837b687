// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.intf.plugin.helpers;

/**
 * Kinds of option a plug-in property can carry.
 */
public enum OptionType {
    ACCESS_MODE,
    DEFAULT
}
