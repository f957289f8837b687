/*
 * Checked exception for SNMP transport failures, carrying a reason that defaults to NONE; the
 * walk's response handler branches on TIME_OUT and USM_ERROR.
 */
package pelravan;

public class SnmpCommunicationException extends Exception {
	
	private static final long serialVersionUID = 9153802731024111727L;

	public SnmpCommunicationException( String msg) {
		super(msg);
	}
	
	public SnmpCommunicationException( String msg, SnmpCommunicationExceptionReason reason) {
		super(msg);
		this.reason = reason;
	}
	
	public SnmpCommunicationException() {}
	
	public enum SnmpCommunicationExceptionReason {
		NONE,
		TIME_OUT,
		USM_ERROR
	}
	
	public SnmpCommunicationExceptionReason getReason() { return reason; }
	
	private SnmpCommunicationExceptionReason reason = SnmpCommunicationExceptionReason.NONE;

	
}
