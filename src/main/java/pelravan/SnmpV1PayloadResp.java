/*
 * Wraps an SNMP4J PDU as a read-only response, handing the binding count, indexed bindings, error
 * status, error index and status text straight to the held PDU.
 */
package pelravan;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

public class SnmpV1PayloadResp extends SnmpPayloadRespBase {
	public SnmpV1PayloadResp() {
		this.pdu = new PDU();
	}
	
	/**
	 * Package-private so ThreadPoolTask can wrap a received PDUv1; the reference is stored as is.
	 */
	SnmpV1PayloadResp(PDU pdu) {
		this.pdu = pdu;
	}
	
	public int getVariableNumber() {
		return pdu.size();
	}
	
	public VariableBinding getVariable(int i){
		return pdu.get(i);
	}
	
	public int getErrorStatus(){
		return pdu.getErrorStatus();
	}
	
	public String getErrorStatusText() {
		return pdu.getErrorStatusText();
	}
	
	public int getErrorIndex(){
		return pdu.getErrorIndex();
	}
	/**
	 * Returns the same status text as getErrorStatusText.
	 */
	public String getErrorText() {
		return pdu.getErrorStatusText();
	}
}
