/*
 * Configures an SNMPv3 user target with USM security and sends requests over it. The order
 * matters: setAddress first, then setAuthEngineID, which queries the agent at that address, then
 * setUSMParam, which localizes keys against the discovered engine ID and registers the user
 * through addUSMUser. Asynchronous sends wrap the caller's listener and user object, so the
 * listener gets back the object it passed in. Synchronous calls go to the base processTransmit.
 */
package pelravan;

import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import java.io.IOException;

import org.snmp4j.PDU;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

public class SnmpV3Impl extends SnmpBaseImpl {	
	/**
	 * USM settings written by setUSMParam and read by addUSMUser; securityLevel holds an SNMP4J
	 * SecurityLevel constant.
	 */
	OctetString secName = null;
	int securityLevel;
	OID authOID, privOID;
	/**
	 * Keys localized to authEngineID, each null when its protocol is off.
	 */
	byte[] authKey, privKey;
	/**
	 * Discovered by setAuthEngineID; setUSMParam localizes keys against it, so discovery has to
	 * come first.
	 */
	byte [] authEngineID;
		
	public SnmpV3Impl() throws IOException {
		// initialize v3 target
		target = new UserTarget();
		target.setRetries(SnmpConst.SNMP_MAX_RETRYS);
		target.setTimeout(SnmpConst.SNMP_TIMEOUT);
		target.setVersion(SnmpConstants.version3);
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
	 * Uses targetAddress, so setAddress has to run first. A null engine ID is raised as
	 * IOException with the address appended.
	 */
	public void setAuthEngineID() throws IOException {
		authEngineID = snmp.discoverAuthoritativeEngineID(targetAddress, SnmpConst.SNMP_TIMEOUT);
		if (authEngineID == null)
			throw new IOException("get authoritative engine ID failed" + targetAddress);
	}
	
	/**
	 * AUTH_NO_PRIV gives auth without privacy, AUTH_PRIV gives auth with privacy, and any other
	 * value gives neither.
	 */
	public void setUSMParam(int authLevel, String username, SnmpAlgorithm authAlgo, String authPassword, SnmpAlgorithm privAlgo, String privPassword) throws PluginIllegalArgumentException {
		authOID = null;// by default
		if (authLevel == SnmpConst.AUTH_NO_PRIV || authLevel == SnmpConst.AUTH_PRIV) {
			authOID = SnmpConst.getAuthAlgorithmOID(authAlgo);
		} else {
			authOID = null;
		}
		
		privOID = null;// by default
		
		if (authLevel == SnmpConst.AUTH_PRIV) {
			privOID = SnmpConst.getPrivAlgorithmOID(privAlgo);
		} else {
			privOID = null;
		}
		
		// Example: AUTH_PRIV sets both OIDs and SecurityLevel.AUTH_PRIV, and AUTH_NO_PRIV sets
		// only authOID and AUTH_NOPRIV. Any other value clears both OIDs, so both keys end up
		// null.
		if (authLevel == SnmpConst.AUTH_NO_PRIV) {
			securityLevel = SecurityLevel.AUTH_NOPRIV;
		} else if (authLevel == SnmpConst.AUTH_PRIV) {
			securityLevel = SecurityLevel.AUTH_PRIV;
		} else {
			securityLevel = SecurityLevel.NOAUTH_NOPRIV;
		}
		
		secName = new OctetString(username);
		SecurityProtocols sp = SecurityProtocols.getInstance();
		// Each password is converted only where its protocol OID is set; a null key leaves the
		// user without that protocol.
		authKey = authOID == null ? null : sp.passwordToKey(authOID, new OctetString(authPassword), authEngineID);
		// The privacy key is derived with the auth protocol as its hash alongside privOID.
		// AUTH_PRIV sets authOID too, so it is present here.
		privKey = privOID == null ? null : sp.passwordToKey(privOID, authOID, new OctetString(privPassword), authEngineID);
		
		// The user is registered and the target switched to it straight away, so no separate
		// addUSMUser call is needed after this.
		addUSMUser();
	}
	
	/**
	 * Reads whatever setUSMParam last stored, so it must not be called before that method.
	 */
	public void addUSMUser() {
		//configure v3 params
		snmp.getUSM().addLocalizedUser(authEngineID, secName, authOID, authKey, privOID, privKey);
		((UserTarget)target).setSecurityLevel(securityLevel);
		((UserTarget)target).setSecurityName(secName);
	}
	
	public void asynGet(SnmpPayloadReqBase snmpPayloadRequest, SnmpGetResponseListener responseListener, Object userObject) throws IOException {
		processAsynTransmit(snmpPayloadRequest, responseListener, PDU.GET, userObject);
	}
	
	public void asynGetBulk(SnmpPayloadReqBase snmpPayloadRequest, SnmpGetResponseListener responseListener, Object userObject) throws IOException {
		processAsynTransmit(snmpPayloadRequest, responseListener, PDU.GETBULK, userObject);
	}
	
	public void asynGetNext(SnmpPayloadReqBase snmpPayloadRequest, SnmpGetResponseListener responseListener, Object userObject) throws IOException {
		processAsynTransmit(snmpPayloadRequest, responseListener, PDU.GETNEXT, userObject);
	}
	
	public void asynSet(SnmpPayloadReqBase snmpPayloadRequest, SnmpGetResponseListener responseListener, Object userObject) throws IOException  {
		processAsynTransmit(snmpPayloadRequest, responseListener, PDU.SET, userObject);
	}
	
	public SnmpPayloadRespBase getNext(SnmpPayloadReqBase snmpPayloadRequest) throws IOException,SnmpCommunicationException {
		return processSycTransmit(snmpPayloadRequest,PDU.GETNEXT);
	}
		

	public SnmpPayloadRespBase get(SnmpPayloadReqBase snmpPayloadRequest) throws IOException,SnmpCommunicationException {
		return processSycTransmit(snmpPayloadRequest,PDU.GET);
	}
	
	public SnmpPayloadRespBase set(SnmpPayloadReqBase snmpPayloadRequest) throws IOException, SnmpCommunicationException {
		return processSycTransmit(snmpPayloadRequest,PDU.SET);
	}
	
	/**
	 * Plain forward to the base processTransmit.
	 */
	private SnmpPayloadRespBase processSycTransmit(SnmpPayloadReqBase snmpPayloadRequest, int Type) throws IOException, SnmpCommunicationException {
		return processTransmit(snmpPayloadRequest, Type);
	}		
	
	/**
	 * Carries the caller's listener and user object through the send, standing in as the user
	 * object.
	 */
	class Snmpv3CallbackWrapperCtx{
		SnmpV3Impl snmp;
		Object userObj;
		SnmpGetResponseListener listener;
		
		Snmpv3CallbackWrapperCtx(SnmpV3Impl snmp, SnmpGetResponseListener listener, Object userObj){
			this.snmp = snmp;
			this.userObj = userObj;
			this.listener = listener;
		}
	}	
	
	// unwraps the caller's listener and user object before forwarding the response
	class Snmpv3CallbackWrapper implements SnmpGetResponseListener{
		/**
		 * ctx.userObj is the Snmpv3CallbackWrapperCtx set in processAsynTransmit. A fresh context
		 * copies error and peer address but restores the caller's user object.
		 */
		public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
			Snmpv3CallbackWrapperCtx wrappercontext = (Snmpv3CallbackWrapperCtx)ctx.userObj;
			SnmpTransmitCtx newctx = new SnmpTransmitCtx();
			newctx.error = ctx.error;
			newctx.peerAddress = ctx.peerAddress;			
			newctx.userObj = wrappercontext.userObj;
			wrappercontext.listener.onResponse(response, newctx);
		}
	}
	
	/**
	 * The request's own PDU has its type changed in place, so reusing one request for another
	 * operation changes its type. GETBULK also takes SNMP_BULK_MAX_REPETITIONS.
	 */
	protected void processAsynTransmit(SnmpPayloadReqBase snmpPayloadRequest, 
				SnmpGetResponseListener responseListener, 
			int Type, Object userObj) throws IOException {		
		PDU pdu = null;		
		Snmpv3CallbackWrapperCtx ctx = new Snmpv3CallbackWrapperCtx(this, responseListener, userObj);
		SnmpCallbackContainer callback = new SnmpCallbackContainer();
		callback.SetUserObj(ctx);
		Snmpv3CallbackWrapper wrapper = new Snmpv3CallbackWrapper();
		pdu = snmpPayloadRequest.getPDU();
		pdu.setType(Type);
		if (Type == PDU.GETBULK) {
			pdu.setMaxRepetitions(SNMP_BULK_MAX_REPETITIONS);
		}
		
		try {
			snmp.send(pdu, target, wrapper, callback);
		} catch(Exception e) {
			restart();
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Builds a v3 request, backed by a ScopedPDU, holding one binding with no value for the OID.
	 */
	public SnmpPayloadReqBase getRequest(OID oid) {
		SnmpV3PayloadReq req = new SnmpV3PayloadReq();
		req.addVar(oid.toIntArray());
		return req;
	}
}
