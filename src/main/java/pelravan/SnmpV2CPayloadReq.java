/*
 * Builds a plain, non-scoped PDU request by appending bindings, either from raw OID arcs or as
 * ready-made bindings for set.
 */
package pelravan;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class SnmpV2CPayloadReq extends SnmpPayloadReqBase {
	public SnmpV2CPayloadReq() {
		this.pdu = new PDU();
	}
	
	public void addVar(int[] oid) {
		this.pdu.add(new VariableBinding(new OID(oid)));
	}
	
	/**
	 * Bindings are appended in call order and nothing is checked for duplicates.
	 */
	public void addVar(VariableBinding vb) {
		this.pdu.add(vb);
	}
}
