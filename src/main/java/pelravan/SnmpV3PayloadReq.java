/*
 * Builds a ScopedPDU request for SNMPv3, adding either bare OID bindings through addOID or given
 * bindings for set.
 */
package pelravan;

import org.snmp4j.ScopedPDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class SnmpV3PayloadReq extends SnmpPayloadReqBase {
	public SnmpV3PayloadReq() {
		this.pdu = new ScopedPDU();
	}
	
	public void addVar(int[] oid) {
		this.pdu.addOID(new VariableBinding(new OID(oid)));
	}
	
	public void addVar(VariableBinding vb) {
		this.pdu.add(vb);
	}
	
}
