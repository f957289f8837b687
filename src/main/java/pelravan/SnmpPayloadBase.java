/*
 * Holds the snmp4j PDU that subclasses create, plus a PDU type stored separately from the PDU.
 */
package pelravan;

import org.snmp4j.PDU;

public abstract class SnmpPayloadBase {
    protected int payloadType;
    protected int currentIndex = 0;

    protected PDU pdu = null;
    
    public PDU getPDU() {
        return pdu;
    }

    public int getPDUType() {
        return payloadType;
    }

    public void setPDUType(int type) {
        payloadType = type;
    }
}
