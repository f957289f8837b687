/*
 * Request payload for SNMPv1, backed by a PDUv1 that collects the variable bindings.
 */
package pelravan;

import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class SnmpV1PayloadReq extends SnmpPayloadReqBase {

    public SnmpV1PayloadReq() {
        pdu = new PDUv1();
    }

    @Override
    public void addVar(int[] var) {
        pdu.add(new VariableBinding(new OID(var)));
    }

    @Override
    public void addVar(VariableBinding varb) {
        pdu.add(varb);
    }
}
