/*
 * Wraps a v2c response PDU as read-only accessors for its bindings and error fields, delegating
 * every call to the held PDU.
 */
package pelravan;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

public class SnmpV2CPayloadResp extends SnmpPayloadRespBase {	
	public SnmpV2CPayloadResp() {
		this.pdu = new PDU();
	}
	
	/**
	 * Package-private, used by ThreadPoolTask for any response that is neither PDUv1 nor
	 * ScopedPDU.
	 */
	SnmpV2CPayloadResp(PDU pdu) {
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
