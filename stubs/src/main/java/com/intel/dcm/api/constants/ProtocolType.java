// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.api.constants;

/**
 * Management protocols, by the names the server gives them.
 */
public enum ProtocolType {
    SNMPv1v2c,
    SNMPv3
}
