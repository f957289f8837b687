/*
 * Sends SNMPv1 requests through the shared transmit helpers to a community-based UDP target. The
 * constructor fixes the version, retries and timeout, and SnmpContext calls setAddress and
 * setCommunity right after it. Each operation only chooses the PDU type for processTransmit or
 * processAsynTransmit.
 */
package pelravan;

import java.io.IOException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

public class SnmpV1Impl extends SnmpBaseImpl {
    public SnmpV1Impl() throws IOException {
        super();
        // Must be a CommunityTarget because setCommunity casts the target to that type.
        target = new CommunityTarget();
        target.setRetries(SnmpConst.SNMP_MAX_RETRYS);
        target.setTimeout(SnmpConst.SNMP_TIMEOUT);
        target.setVersion(SnmpConstants.version1);
    }

    public void setAddress(String address) throws IOException {
        // An address without a port gets the SNMP default 161, so "host" becomes "udp:host/161",
        // while "host/1161" keeps its port. GenericAddress.parse returns null for text it cannot
        // parse, which is reported as IOException.
        if (address.indexOf('/') == -1) {
            address += "/161";
        }
        String connString = "udp:" + address;
        targetAddress = GenericAddress.parse(connString);
        if (targetAddress == null) {
            throw new IOException("Unrecognized IP address");
        }
        target.setAddress(targetAddress);
    }

    public void setCommunity(String community) {
        ((CommunityTarget)target).setCommunity(new OctetString(community));
    }

    @Override
    public void asynGet(SnmpPayloadReqBase snmpPayloadRequest,
            SnmpGetResponseListener listener, Object userObj)
            throws IOException {
        processAsynTransmit(snmpPayloadRequest, listener, PDU.GET, userObj);
    }

    /**
     * SNMPv1 has no GetBulk PDU, so bulk requests go out as GETNEXT, the same as asynGetNext.
     */
    @Override
    public void asynGetBulk(SnmpPayloadReqBase snmpPayloadRequest,
            SnmpGetResponseListener listener, Object userObj)
            throws IOException {
        processAsynTransmit(snmpPayloadRequest, listener, PDU.GETNEXT, userObj);
    }

    @Override
    public void asynGetNext(SnmpPayloadReqBase snmpPayloadRequest,
            SnmpGetResponseListener listener, Object userObj)
            throws IOException {
        processAsynTransmit(snmpPayloadRequest, listener, PDU.GETNEXT, userObj);
    }

    @Override
    public void asynSet(SnmpPayloadReqBase snmpPayloadRequest,
            SnmpGetResponseListener listener, Object userObj)
            throws IOException {
        processAsynTransmit(snmpPayloadRequest, listener, PDU.SET, userObj);
    }

    @Override
    public SnmpPayloadRespBase getNext(SnmpPayloadReqBase snmpPayloadRequest)
            throws IOException, SnmpCommunicationException {
        return processTransmit(snmpPayloadRequest, PDU.GETNEXT);
    }

    @Override
    public SnmpPayloadRespBase get(SnmpPayloadReqBase snmpPayloadRequest)
            throws IOException, SnmpCommunicationException {
        return processTransmit(snmpPayloadRequest, PDU.GET);
    }

    @Override
    public SnmpPayloadRespBase set(SnmpPayloadReqBase snmpPayloadRequest)
            throws SnmpCommunicationException, IOException {
        return processTransmit(snmpPayloadRequest, PDU.SET);
    }

    /**
     * Builds a one-variable v1 request for the given OID.
     */
    @Override
    public SnmpPayloadReqBase getRequest(OID oid) {
        SnmpV1PayloadReq payload = new SnmpV1PayloadReq();
        payload.addVar(oid.toIntArray());
        return payload;
    }
}
