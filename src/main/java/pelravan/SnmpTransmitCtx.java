package pelravan;

/**
 * An context object each transmit must have
 * 
 */
public class SnmpTransmitCtx {
    /**
     * peerAddress, userObj and error are filled per transmit for the listener.
     */
    public String peerAddress;
    public Object userObj;
    public Exception error;
}
