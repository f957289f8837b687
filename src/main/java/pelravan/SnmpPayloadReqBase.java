/*
 * Request payload to which variable bindings are added, by OID or prebuilt.
 */
package pelravan;

import org.snmp4j.smi.VariableBinding;

public abstract class SnmpPayloadReqBase extends SnmpPayloadBase {
    public abstract void addVar(int[] varOID);

    public abstract void addVar(VariableBinding var);

}
