// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.api.helpers;

/**
 * One value read from a device: its oid, its value as text and its unit.
 */
public class SnmpVariable {
    private String oid;
    private String value;
    private String unit;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
