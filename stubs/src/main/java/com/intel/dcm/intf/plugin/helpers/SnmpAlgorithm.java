// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.intf.plugin.helpers;

/**
 * SNMPv3 authentication and privacy algorithms, named as a node's properties give them.
 */
public enum SnmpAlgorithm {
    AuthMD5,
    AuthSHA1,
    AuthHMAC128SHA224,
    AuthHMAC192SHA256,
    AuthHMAC256SHA384,
    AuthHMAC384SHA512,
    PrivDES,
    Priv3DES,
    PrivAES128,
    PrivAES192,
    PrivAES256
}
