/*
 * Turns an SNMP4J ResponseEvent into a response payload plus a SnmpTransmitCtx and hands both to
 * the SnmpGetResponseListener stored as the event's user object. A null response becomes a
 * TIME_OUT error with a null payload. A non-RESPONSE PDU becomes an error built from its first
 * binding's OID. Otherwise the PDU is wrapped by its class.
 */
package pelravan;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import java.io.Serializable;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.VariableBinding;

class ThreadPoolTask implements Runnable, Serializable{

    private static final long serialVersionUID = 0L;
	private ResponseEvent event = null;	
	private Object userObj = null;
    // Constructor 
    ThreadPoolTask(ResponseEvent Event,Object UserObj){  
        event = Event;  
        userObj = UserObj;
    } 
    
    /**
     * Any exception, including one thrown by the listener, is printed and not rethrown. The fields
     * are cleared after the normal and exception paths, but the early return for a non-RESPONSE
     * PDU leaves them set.
     */
    public synchronized void run(){
    	try{
    		PDU response = event.getResponse();
    		PDU request = event.getRequest();
    		SnmpTransmitCtx ctx = new SnmpTransmitCtx();
    		ctx.userObj = userObj;
    		if (event.getPeerAddress() == null)
    			ctx.peerAddress = null;
    		else
    			ctx.peerAddress = event.getPeerAddress().toString();
    		SnmpPayloadRespBase responsepayload = null;
    		if (response == null) {
    			PluginLogger.commDump(request.toString(), "response time out");
    			ctx.error = new SnmpCommunicationException("Request " + request + " timed out", SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT);
    		} else {
    			PluginLogger.commDump(request.toString(), response.toString());
    			// anything other than a RESPONSE PDU is reported as an error
    			if (response.getType() != PDU.RESPONSE) {
    				// USM OIDs give the USM_ERROR reason; others use the one-argument constructor.
    				// The listener receives a null payload.
    				OID erroroid = response.get(0).getOid();
    				if (SnmpConst.isUSMErr(erroroid))
    					ctx.error = new SnmpCommunicationException(SnmpConst.mapUSMErr(erroroid), SnmpCommunicationException.SnmpCommunicationExceptionReason.USM_ERROR);
    				else
    					ctx.error = new SnmpCommunicationException(SnmpConst.mapUSMErr(erroroid));
    				SnmpGetResponseListener listener = (SnmpGetResponseListener)event.getUserObject();
    				listener.onResponse(responsepayload, ctx);
    				return;    					
    			}
    			// Only binding 0 can set END_OF_MIBVIEW, matched on either the syntax or the
    			// variable value. Example: a getNext past the last OID returns endOfMibView in
    			// binding 0, so ctx.error is set while the payload is still built.
    			for (int index = 0; index < response.size(); index ++) {
    				VariableBinding vb = response.get(index);
    				if (index == 0 && vb.isException() && (vb.getSyntax() == SMIConstants.EXCEPTION_END_OF_MIB_VIEW
    							|| vb.getVariable().toInt() == SMIConstants.EXCEPTION_END_OF_MIB_VIEW)){
		    			ctx.error = new PluginOperationFailedException("End of Mib View", PluginOperationFailureReason.END_OF_MIBVIEW);
    				}
    			}
    			// PDUv1 is tested before ScopedPDU; any other PDU is treated as v2c.
    			if (response instanceof PDUv1)
    				responsepayload = new SnmpV1PayloadResp(response);
    			else if (response instanceof ScopedPDU)
    				responsepayload = new SnmpV3PayloadResp(response);
    			else
    				responsepayload = new SnmpV2CPayloadResp(response);
    			// An event-level error replaces any end-of-MIB error set above.
    			if (event.getError() != null)
    				ctx.error = event.getError();
    		}
    		SnmpGetResponseListener listener = (SnmpGetResponseListener)event.getUserObject();
    		listener.onResponse(responsepayload, ctx);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	this.userObj = null;
    	this.event = null;
	}
    
}
