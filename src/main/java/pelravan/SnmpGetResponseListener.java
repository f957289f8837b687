/*
 * Callback given a response and its transmit context for asynchronous requests.
 */
package pelravan;

import java.util.EventListener;

public interface SnmpGetResponseListener extends EventListener {
    public void onResponse(SnmpPayloadRespBase resp, SnmpTransmitCtx userObj);
}
