package pelravan;

import com.intel.dcm.api.helpers.SnmpVariable;
import com.intel.dcm.core.PluginLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedList;

import org.snmp4j.AbstractTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Shared SNMP plumbing: one static Snmp session and transport for all instances, plus a target for
 * each instance that subclasses fill in.
 */
public abstract class SnmpBaseImpl {

	protected static Snmp snmp = null;
	protected Address targetAddress = null;
	protected AbstractTarget target = null;
	protected static boolean initialized = false;
	protected static int SNMP_BULK_MAX_REPETITIONS = 100;

	/**
	 * Initialize SNMP library to get ready anything.
	 */
	public static void init() throws IOException {

		try {
			// Binding to the wildcard address with port 0 lets the OS choose the local interface
			// and an ephemeral port.
			String wildcardAddress = "0.0.0.0";
			InetAddress addr = InetAddress.getByName(wildcardAddress);
			TransportMapping transport = new DefaultUdpTransportMapping(
					new UdpAddress(addr, 0));
			snmp = new Snmp(transport);

			SecurityProtocols securityProtocols = SecurityProtocols
					.getInstance();
			// 3DES is added to the privacy protocols before the USM is registered, so v3 users can
			// use it.
			securityProtocols.addPrivacyProtocol(new Priv3DES());
			USM usm = new USM(securityProtocols, new OctetString(
					MPv3.createLocalEngineID()), 0);
			SecurityModels.getInstance().addSecurityModel(usm);

			transport.listen();
		} catch (Exception e) {
			throw new IOException(
					"Initialize SNMP library failed. Please check network configuration. message:"
							+ e.getMessage());
		}

		initialized = true;
	}

	public void restart() throws IOException {
		snmp.close();
		// The new transport here uses the default binding, not the wildcard address from init(),
		// and no USM is set up again.
		TransportMapping transport = new DefaultUdpTransportMapping();
		snmp = new Snmp(transport);
		transport.listen();
	}

	/**
	 * Finalize SNMP library.
	 */
	public static void fina() throws IOException {
		if (initialized) {
			snmp.close();
			initialized = false;
		}
	}

	/**
	 * set local working receive buffer in bytes
	 * 
	 * @param maxPdu
	 *            local working receive buffer in bytes
	 */

	public void setMaxPDUSize(int maxPdu) {
		target.setMaxSizeRequestPDU(maxPdu);
	}

	/**
	 * Set the retry times while we don't receive the time out from remote
	 * 
	 * @param retries
	 *            retry count
	 */
	public void setRetries(int retries) {
		target.setRetries(retries);
	}

	/**
	 * Set the timeout in secs while we don't receive response from remote side
	 * 
	 * @param timeout
	 *            timeout in seconds
	 */
	public void setTimeout(int timeout) {
		// target must already be set by the subclass; the value is seconds, converted to
		// milliseconds.
		target.setTimeout(timeout * 1000);
	}

	/**
	 * Synchronized call to transmit a SNMP request and wrap the response.
	 * 
	 * @param snmpPayloadRequest
	 *            the request to be transmitted
	 * @param Type
	 *            the PDU type
	 * @throws SnmpCommunicationException
	 *             no response was received
	 */
	protected SnmpPayloadRespBase processTransmit(
			SnmpPayloadReqBase snmpPayloadRequest, int Type)
			throws IOException, SnmpCommunicationException {
		PDU pdu = null;
		ResponseEvent response = null;
		pdu = snmpPayloadRequest.getPDU();
		pdu.setType(Type);
		response = snmp.send(pdu, target);
		if (response == null || response.getResponse() == null) {
			throw new SnmpCommunicationException("Receive response time out");
		} else {
			return new SnmpV1PayloadResp(response.getResponse());
		}
	}

	/**
	 * Asynchronized call to transmit a SNMP request. The response is handed
	 * to the callback container, which passes it on with the user object.
	 * 
	 * @param snmpPayloadRequest
	 *            the request to be transmitted
	 */
	protected void processAsynTransmit(SnmpPayloadReqBase snmpPayloadRequest,
			SnmpGetResponseListener listener, int Type, Object userObj)
			throws IOException {
		PDU pdu = null;
		SnmpCallbackContainer callback = new SnmpCallbackContainer();
		callback.SetUserObj(userObj);

		pdu = snmpPayloadRequest.getPDU();
		pdu.setType(Type);
		// only bulk requests get a max-repetitions value
		if (Type == PDU.GETBULK) {
			pdu.setMaxRepetitions(SNMP_BULK_MAX_REPETITIONS);
		}

		try {
			snmp.send(pdu, target, listener, callback);
		} catch (IOException e) {
			// A send failure replaces the shared session for every user, and the error is still
			// passed on to the caller.
			this.restart();
			throw e;
		}

	}

	private void parseVariable(VariableBinding vb, LinkedList<SnmpVariable> retlist) {
		SnmpVariable var = new SnmpVariable();
		var.setOid(vb.getOid().toString());
		Variable v = vb.getVariable();
		// Null values and exception values (noSuchObject, endOfMibView and so on) are left out of
		// the result.
		if (v instanceof Null || v.isException()) {
			return;
		} else {
			var.setValue(vb.getVariable().toString());
			String clazz = vb.getVariable().getClass().getName();
			String[] type = clazz.split("\\.");
			// The unit is the simple class name of the value, e.g. Integer32.
			var.setUnit(type[type.length-1]);
			retlist.add(var);
		}
	}

	public LinkedList<SnmpVariable> walk(SnmpPayloadReqBase snmpPayloadRequest,
			OID rootOid) {
		OID currentOid = null;
		LinkedList<SnmpVariable> ret = new LinkedList<>();
		SnmpPayloadRespBase resp;
		try {
			resp = this.getNext(snmpPayloadRequest);
			OID lastOid = rootOid;
			while (true) {
				if ((ret == null))
					break;
				VariableBinding vb = resp.getVariable(0);
				// The walk stops at an exception value, at an OID that does not advance, or at the
				// first OID outside rootOid.
				if (vb.getVariable().isException() || vb.getOid().equals(lastOid)
						|| !vb.getOid().startsWith(rootOid)) {
					if (!ret.isEmpty()) {

						break;
					}
					// Try getting one
					snmpPayloadRequest = this.getRequest(rootOid);
					// If nothing was collected, the root may be a scalar, so a plain GET on it is
					// tried once.
					resp = this.get(snmpPayloadRequest);
					parseVariable(resp.getVariable(0), ret);
					break;
				} else {
					currentOid = vb.getOid();
					parseVariable(vb, ret);
					lastOid = currentOid;
					snmpPayloadRequest = this.getRequest(currentOid);
					resp = this.getNext(snmpPayloadRequest);
				}
			}
		} catch (Exception e) {
			PluginLogger.debug("Failed to read power on branches.");
			// Any failure returns whatever was collected so far and does not throw.
			return ret;
		}
	
		return ret;
	}

	public abstract void asynGet(SnmpPayloadReqBase request,
			SnmpGetResponseListener listener, Object userObj) throws IOException;

	public abstract void asynGetBulk(SnmpPayloadReqBase request,
			SnmpGetResponseListener listener, Object userObj)
			throws IOException;

	public abstract void asynGetNext(SnmpPayloadReqBase request,
			SnmpGetResponseListener listener, Object userObj)
			throws IOException;

	public abstract void asynSet(SnmpPayloadReqBase request,
			SnmpGetResponseListener listener, Object userObj) throws IOException;

	public abstract SnmpPayloadRespBase getNext(SnmpPayloadReqBase request)
			throws IOException, SnmpCommunicationException;

	public abstract SnmpPayloadRespBase get(SnmpPayloadReqBase request)
			throws IOException, SnmpCommunicationException;

	public abstract SnmpPayloadRespBase set(SnmpPayloadReqBase request)
			throws IOException, SnmpCommunicationException;

	public abstract SnmpPayloadReqBase getRequest(OID oid);

}
