/*
 * Configures a community-based SNMPv2c target and sends requests over it using the base-class
 * transmit helpers. The constructor fixes retries, timeout and version. setAddress and
 * setCommunity then fill in where to send and which community to use. Each get, set and
 * asynchronous method only chooses the PDU type, and getRequest builds a matching v2c request from
 * an OID.
 */
package pelravan;

import java.io.IOException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

public class SnmpV2CImpl extends SnmpBaseImpl {

	public SnmpV2CImpl() throws IOException {
		// initialize v2c target
		target = new CommunityTarget();
		target.setRetries(SnmpConst.SNMP_MAX_RETRYS);
		target.setTimeout(SnmpConst.SNMP_TIMEOUT);
		target.setVersion(SnmpConstants.version2c);
	} 
	
	public void setAddress(String address) throws IOException {
		// default to the standard SNMP port when none is given
		if (address.indexOf('/') == -1)
			address = address + "/161";
		
		String connString = "udp:" + address;
		this.targetAddress = GenericAddress.parse(connString);
		if (targetAddress == null){
			throw new IOException("Unrecognized IP address");
		}
		target.setAddress(this.targetAddress);
	}
	
	/**
	 * The cast holds because the constructor always assigns a CommunityTarget.
	 */
	public void setCommunity(String community) {
		((CommunityTarget)target).setCommunity(new OctetString(community));
	}
	
	public void asynGet(SnmpPayloadReqBase snmpPayloadRequest, SnmpGetResponseListener responseListener, Object userObject) throws IOException {
		processAsynTransmit(snmpPayloadRequest, responseListener, PDU.GET, userObject);
	}

	public void asynGetNext(SnmpPayloadReqBase snmpPayloadRequest, SnmpGetResponseListener responseListener, Object userObject) throws IOException {
		processAsynTransmit(snmpPayloadRequest, responseListener, PDU.GETNEXT, userObject);
	}

	/**
	 * Only the PDU type differs between the asynchronous methods; the listener and user object
	 * pass through unchanged.
	 */
	public void asynGetBulk(SnmpPayloadReqBase snmpPayloadRequest, SnmpGetResponseListener responseListener, Object userObject) throws IOException {
		processAsynTransmit(snmpPayloadRequest, responseListener, PDU.GETBULK, userObject);
	}
	
	public void asynSet(SnmpPayloadReqBase snmpPayloadRequest, SnmpGetResponseListener responseListener, Object userObject) throws IOException {
		processAsynTransmit(snmpPayloadRequest, responseListener, PDU.SET, userObject);
	}
	
	/**
	 * The synchronous methods return whatever processTransmit builds for the request, using the
	 * same target.
	 */
	public SnmpPayloadRespBase getNext(SnmpPayloadReqBase snmpPayloadRequest) throws IOException, SnmpCommunicationException {
		return processTransmit(snmpPayloadRequest, PDU.GETNEXT);
	}
	
	public SnmpPayloadRespBase get(SnmpPayloadReqBase snmpPayloadRequest) throws IOException, SnmpCommunicationException {
		return processTransmit(snmpPayloadRequest, PDU.GET);
	}
	
	public SnmpPayloadRespBase set(SnmpPayloadReqBase snmpPayloadRequest) throws SnmpCommunicationException,IOException {
		return processTransmit(snmpPayloadRequest, PDU.SET);
	}
	
	/**
	 * Copies the OID's arcs into a new v2c request holding one binding with no value, which suits
	 * get and getNext.
	 */
	public SnmpPayloadReqBase getRequest(OID oid) {
		SnmpV2CPayloadReq req = new SnmpV2CPayloadReq();
		req.addVar(oid.toIntArray());
		return req;
	}
	
}
