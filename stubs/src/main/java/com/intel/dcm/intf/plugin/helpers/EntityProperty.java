// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.intf.plugin.helpers;

/**
 * Names of entity properties; a property is keyed by the constant's name.
 */
public enum EntityProperty {
    ASSET_TAG,
    BLADE_FORM_FACTOR,
    BMC_GUID,
    DEVICE_MODEL,
    DEVICE_TYPE,
    DUMMY_ADDRESS,
    ENTITY_TYPE,
    FIRMWARE_VERSION,
    IDRAC_TAG,
    MGMT_CONSOLE_URL,
    MGMT_PROCESSOR_TYPE,
    NODE_IDRAC_TYPE,
    PLATFORM_ID,
    REQUESTED_TIMEOUT,
    SNMP_ADDRESS,
    SNMP_AUTHENTICATION_PASSWORD,
    SNMP_AUTHENTICATION_PROTOCOL,
    SNMP_COMMUNITY_STRING,
    SNMP_ENCRYPTION_PASSWORD,
    SNMP_ENCRYPTION_PROTOCOL,
    SNMP_PROTOCOL,
    SNMP_USER
}
