/*
 * Wraps a v3 response PDU as read-only accessors for its bindings and error fields, delegating
 * each call to the held PDU.
 */
package pelravan;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.smi.VariableBinding;

public class SnmpV3PayloadResp extends SnmpPayloadRespBase {	
	/**
	 * Public, and ThreadPoolTask uses it for ScopedPDU responses.
	 */
	public SnmpV3PayloadResp(PDU pdu) {
		this.pdu = pdu;
	}
	
	/**
	 * The empty response starts as a ScopedPDU, matching the type v3 requests use.
	 */
	SnmpV3PayloadResp() {
		this.pdu = new ScopedPDU();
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
