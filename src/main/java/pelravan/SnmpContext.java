/*
 * Turns node properties into a ready SNMP session of the right version and hands out request
 * objects that match it. setProperties validates and stores the properties, fixes the device
 * protocol and its starting running version, then calls updateSnmpContext. That method builds a
 * v1, v2c or v3 session plus a request supplier, which getSnmpImpl and createSnmpReq expose. A
 * device configured as V1 starts on v2c, and updateV1SessionForV1V2C can move it to v1. If
 * building fails, the session and supplier are null and the stored error says why.
 */
package pelravan;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;
import java.util.function.Supplier;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

public class SnmpContext {
    public static final String SnmpV2C = "V2C";
    public static final String SnmpV3 = "V3";
    public static final String SnmpV1 = "V1";
    
    protected String protocol;
    public String address;
    protected String user;
    protected String communityName;
    protected String authPass;
    protected String privPass;
    protected SnmpAlgorithm authAlg;
    protected SnmpAlgorithm privAlg;
    /**
     * Defaults to 2000 / 1000 = 2. A REQUESTED_TIMEOUT property replaces it with the parsed number
     * unchanged, and each session build passes it to the session's setTimeout.
     */
    protected int snmpTimeout = (SnmpConst.SNMP_TIMEOUT / 1000);
    
    /**
     * Set only from the ENTITY_TYPE property, and kept when a later setProperties call omits that
     * key.
     */
    public String entityType = null;
    public String deviceModel;
    public String firmwareVersion;

    /**
     * Subclasses implement onResponse and read the handler and context that issue stores; both
     * fields are null until issue is called.
     */
    public abstract static class SnmpCommGetCallback implements
            SnmpGetResponseListener {
        protected SnmpContext _instance;
        protected NodeCommEventHandler _nceh;

        public void issue(NodeCommEventHandler ncmh, SnmpContext inst) {
            _instance = inst;
            _nceh = ncmh;
        }
    }

    /**
     * Replaced by each call to updateSnmpContext; null when the last build failed.
     */
    private SnmpBaseImpl _snmpSession;
    
    /**
     * Each get yields a fresh request object of the session's version; null whenever the session
     * is null.
     */
    private Supplier<SnmpPayloadReqBase> _snmpReqSupplier;

    // why the last session setup failed; read only while there is no session
    private String _sessionError;

    /**
     * Set by setProperties; _runningProtocol is reset from it on every such call, and
     * updateV1SessionForV1V2C is its only other writer.
     */
    private DeviceProtocol _deviceProtocol;

    private ProtocolVersion _runningProtocol;

    private enum ProtocolVersion {
        v1, v2c, v3
    }

    // Device property protocol to fixed SNMP protocol except one case that
    // RunningProtocol with v2c can support v1 or v2c.
    private enum DeviceProtocol {
        v1(ProtocolVersion.v1), v2c(ProtocolVersion.v2c) ,
        v1v2c(ProtocolVersion.v2c), v3(ProtocolVersion.v3);

        private final ProtocolVersion _initRunningVersion;

        private DeviceProtocol(ProtocolVersion initRunningVersion) {
            _initRunningVersion = initRunningVersion;
        }

    }

    /**
     * True only after updateV1SessionForV1V2C has switched a v1v2c device to v1, because
     * setProperties never starts a session on v1.
     */
    public boolean isV1() {
        if (_runningProtocol == ProtocolVersion.v1) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the session for the current running protocol; any failure is logged and leaves no
     * session.
     */
    private void updateSnmpContext() {
        // The session and supplier are built in locals and published only at the end, so a failure
        // anywhere leaves both fields null rather than holding a half-configured or older session.
        SnmpBaseImpl snmpBaseImpl = null;
        Supplier<SnmpPayloadReqBase> snmpReqSupplier = null;
        byte secLevel;
        try {
            // A null _runningProtocol throws NullPointerException here, and the catch below turns
            // it, like any other failure, into a logged error.
            switch (_runningProtocol) {
            case v1:
                //Have V1 logic
                SnmpV1Impl snmpv1 = new SnmpV1Impl();
                snmpv1.setTimeout(snmpTimeout);
                snmpv1.setAddress(address);
                snmpv1.setCommunity(communityName);
                snmpBaseImpl = snmpv1;
                snmpReqSupplier = () -> new SnmpV1PayloadReq();
                break;
            case v2c:
                //Have V2c logic
                SnmpV2CImpl snmpv2c = new SnmpV2CImpl();
                snmpv2c.setTimeout(snmpTimeout);
                snmpv2c.setAddress(address);
                snmpv2c.setCommunity(communityName);
                snmpBaseImpl = snmpv2c;
                snmpReqSupplier = () -> new SnmpV2CPayloadReq();
                break;
            case v3:
                //Have v3 logic
                SnmpV3Impl snmpv3 = new SnmpV3Impl();
                snmpv3.setTimeout(snmpTimeout);
                // v3 ignores the community and authenticates by user and passwords instead.
                snmpv3.setAddress(address);
        
                // Example: auth and priv passwords both set give AUTH_PRIV (2), auth alone gives
                // AUTH_NO_PRIV (1) and neither gives NO_AUTH_NO_PRIV (0). Priv alone throws, which
                // ends in the catch with no session.
                if (authPass != null) { 
                    if (privPass != null) {
                        secLevel = SnmpConst.AUTH_PRIV;
                    } else {
                        secLevel = SnmpConst.AUTH_NO_PRIV;
                    }   
                } else {
                    if (privPass != null) {
                        throw new PluginInitializationException("Auth[" + authPass + "]and Priv[" + privPass + "]are mismatch");
                    }
                    secLevel = SnmpConst.NO_AUTH_NO_PRIV;
                }   
                snmpv3.setAuthEngineID();
                snmpv3.setUSMParam(secLevel, user, authAlg, authPass, privAlg, privPass);
                snmpBaseImpl = snmpv3;
                snmpReqSupplier = () -> new SnmpV3PayloadReq();
                break;
            }
        } catch (Exception e) {
            snmpBaseImpl = null;
            snmpReqSupplier = null;
            _sessionError = "snmp session setup failed: " + e.getMessage();
            errorLog(_sessionError);
        }
        _snmpSession = snmpBaseImpl;
        _snmpReqSupplier = snmpReqSupplier;
    }

    /**
     * Construction runs the full validation, so an object exists only with a valid address and
     * protocol, though its session may still be null.
     */
    public SnmpContext(Properties nodeProperties)
            throws PluginIllegalArgumentException {
        setProperties(nodeProperties);
    }

    /**
     * A null OID or value is printed as the word null, so callers may pass whatever a response
     * held.
     */
    protected void debugLog(String message, OID oid, Variable value) {
        StringBuilder sb = new StringBuilder();
        sb.append("snmp engine: node [");
        sb.append(this.address);
        sb.append("] - ");
        sb.append(message);
        sb.append("; OID(");
        sb.append(oid == null ? "null" : oid.toString());
        sb.append(") = ");
        sb.append(value == null ? "null" : value.toString());
        PluginLogger.debug(sb.toString());
    }

    /**
     * Each log helper prefixes the message with the node address, so lines from many nodes can be
     * told apart.
     */
    protected void traceLog(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("snmp engine [");
        sb.append(this.address);
        sb.append("] ");
        sb.append(message);
        PluginLogger.trace(sb.toString());
    }

    protected void debugLog(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("snmp engine [");
        sb.append(this.address);
        sb.append("] ");
        sb.append(message);
        PluginLogger.debug(sb.toString());
    }

    protected void errorLog(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("snmp engine [");
        sb.append(this.address);
        sb.append("] ");
        sb.append(message);
        PluginLogger.error(sb.toString());
    }

    protected void infoLog(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("snmp engine [");
        sb.append(this.address);
        sb.append("] ");
        sb.append(message);
        PluginLogger.info(sb.toString());
    }

    /**
     * Returns true when any given value differs from the stored one. Values are read into locals
     * and checked first, and most stored fields change only after every check passes; the timeout
     * is the exception and is stored as soon as it is read. Community, user and both passwords
     * become null when their keys are missing, so each call must supply the full set. The
     * algorithms and the entity type keep their old values when absent.
     */
    public boolean setProperties(Properties nodeProperties) throws PluginIllegalArgumentException {
        String newProtocol = null;
        String newAddress = null;
        String newUser = null;
        String newCommunityName = null;
        String newAuthPass = null;
        String newPrivPass = null;
        String newAuthProt = null;
        String newPrivProt = null;
        boolean ret = false;

        if (nodeProperties.containsKey(EntityProperty.SNMP_ADDRESS.toString())) {
            String tmpAddress = nodeProperties.getProperty(EntityProperty.SNMP_ADDRESS.toString());
            if (tmpAddress != null) {
                if (tmpAddress.length() == 0) {
                    throw new PluginIllegalArgumentException("Snmp Address cann't be empty");
                }
                try {
                    // For a host name, getByName may do a DNS lookup. Any failure to resolve
                    // becomes Invalid SNMP Address, and the text as given, not the resolved
                    // address, is what gets stored.
                    InetAddress host = InetAddress.getByName(tmpAddress);
                    if (host != null) {
                        newAddress = tmpAddress;
                        if (!newAddress.equals(address)) {
                            ret = true;
                        }
                    } else {
                        newAddress = null;
                    }
                } catch (Exception e) {
                    newAddress = null;
                    throw new PluginIllegalArgumentException("Invalid SNMP Address");
                }
            } else {
                throw new PluginIllegalArgumentException("Snmp Address cann't be empty");
            }
        } else {
            throw new PluginIllegalArgumentException("Snmp Address cann't be empty");
        }

        if (nodeProperties.containsKey(EntityProperty.SNMP_PROTOCOL.toString())) {
            newProtocol = nodeProperties.getProperty(EntityProperty.SNMP_PROTOCOL.toString());
            if (newProtocol != null) {
                // Accepted in any case; later normalised to the exact SnmpV1, SnmpV2C or SnmpV3
                // constant.
                if (!(newProtocol.equalsIgnoreCase(SnmpV1) ||
                     (newProtocol.equalsIgnoreCase(SnmpV2C)) ||
                     (newProtocol.equalsIgnoreCase(SnmpV3)))) {
                    throw new PluginIllegalArgumentException("Snmp Protocol is invalid");
                }
                if (!newProtocol.equals(protocol)) ret = true;
            } else {
                throw new PluginIllegalArgumentException("Snmp Address cann't be empty");
            }
        } else {
            throw new PluginIllegalArgumentException("Snmp Protocol cann't be empty");
        }

        if (nodeProperties.containsKey(EntityProperty.SNMP_COMMUNITY_STRING.toString())) {
            newCommunityName = nodeProperties.getProperty(EntityProperty.SNMP_COMMUNITY_STRING.toString());
            // Here and for the user and both passwords, an empty string counts as absent, so an
            // empty value clears the stored one.
            if ((newCommunityName != null) && (newCommunityName.length() == 0)) {
                newCommunityName = null;
            }
            if ((newCommunityName != null) && !newCommunityName.equals(communityName)) {
                ret = true;
            }
        }

        if (nodeProperties.containsKey(EntityProperty.SNMP_USER.toString())) {
            newUser = nodeProperties.getProperty(EntityProperty.SNMP_USER.toString());
            if ((newUser != null) && (newUser.length() == 0)) {
                newUser = null;
            }
            if ((newUser != null) && !newUser.equals(user)) {
                ret = true;
            }
        }

        if (nodeProperties.containsKey(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString())) {
            newAuthPass = nodeProperties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString());
            if ((newAuthPass != null) && (newAuthPass.length() == 0)) {
                newAuthPass = null;
            }
            // These three tests set ret when the password is added, removed or changed.
            if ((newAuthPass != null) && (authPass == null)) {
                ret = true;
            }
            if ((newAuthPass == null) && (authPass != null)) {
                ret = true;
            }
            if ((newAuthPass != null) && (authPass != null) && !newAuthPass.equals(authPass)) {
                ret = true;
            }
            // The algorithm is read only when the password key is present. valueOf throws
            // IllegalArgumentException on an unknown name, and that exception is not wrapped in
            // PluginIllegalArgumentException.
            if (nodeProperties.containsKey(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString())) {
                newAuthProt = nodeProperties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString());
                if (SnmpAlgorithm.valueOf(newAuthProt) != authAlg) {
                    ret = true;
                }
            }
        }

        if (nodeProperties.containsKey(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString())) {
            newPrivPass = nodeProperties.getProperty(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString());
            if ((newPrivPass != null) && (newPrivPass.length() == 0)) {
                newPrivPass = null;
            }
            if ((newPrivPass != null) && (privPass == null)) {
                ret = true;
            }
            if ((newPrivPass == null) && (privPass != null)) {
                ret = true;
            }
            if ((newPrivPass != null) && (privPass != null) && !newPrivPass.equals(privPass)) {
                ret = true;
            }
            if (nodeProperties.containsKey(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString())) {
                newPrivProt = nodeProperties.getProperty(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString());
                if (SnmpAlgorithm.valueOf(newPrivProt) != privAlg) {
                    ret = true;
                }
            }
        }

        if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())) {
            // A non-numeric value throws NumberFormatException out of this method.
            int newTimeout = Integer.parseInt(nodeProperties
                    .getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
            if (snmpTimeout != newTimeout) {
                snmpTimeout = newTimeout;
                ret = true;
            }
        }

        if ((newAddress == null) || (newProtocol == null)) {
            throw new PluginIllegalArgumentException("mandatory property is missing");
        }

        // V1 and V2C both require a community. V3 requires a user and rejects a privacy password
        // without an auth password; for example, V3 with a user and only SNMP_ENCRYPTION_PASSWORD
        // fails below.
        if (newProtocol.equalsIgnoreCase(SnmpV1)) {
            newProtocol = SnmpV1;
            if (newCommunityName == null) {
                throw new PluginIllegalArgumentException("SNMP V1: community name is missing");
            }
        }

        if (newProtocol.equalsIgnoreCase(SnmpV2C)) {
            newProtocol = SnmpV2C;
            if (newCommunityName == null) {
                throw new PluginIllegalArgumentException("SNMP V2C: community name is missing");
            }
        }

        if (newProtocol.equalsIgnoreCase(SnmpV3)) {
            newProtocol = SnmpV3;
            if (newUser == null) {
                throw new PluginIllegalArgumentException("SNMP V3: user name is missing");
            }

            if ((newPrivPass != null) && (newAuthPass == null)) {
                throw new PluginIllegalArgumentException("SNMP V3: encryption without authentication is not valid");
            }
        }

        if (nodeProperties.containsKey(EntityProperty.ENTITY_TYPE.toString())) {
            entityType = nodeProperties.getProperty(EntityProperty.ENTITY_TYPE.toString());
        }
        
        // Nothing past this point throws, so the stored fields change together.
        address = newAddress;
        protocol = newProtocol;
        communityName = newCommunityName;
        user = newUser;
        privPass = newPrivPass;
        authPass = newAuthPass;

        if (newAuthProt != null) {
            authAlg = SnmpAlgorithm.valueOf(newAuthProt);
        }
        if (newPrivProt != null) {
            privAlg = SnmpAlgorithm.valueOf(newPrivProt);
        }
        // A V1 device is recorded as v1v2c, so it first runs on v2c; V2C and V3 map one to one.
        if (protocol.equalsIgnoreCase(SnmpV1)) {
            _deviceProtocol = DeviceProtocol.v1v2c;
        } else if (protocol.equalsIgnoreCase(SnmpV2C)) {
            _deviceProtocol = DeviceProtocol.v2c;
        } else if (protocol.equalsIgnoreCase(SnmpV3)) {
            _deviceProtocol = DeviceProtocol.v3;
        } else {
            _deviceProtocol = null;
            ret = false;
        }
        // Every call resets the running version, which undoes any earlier v1 fallback.
        _runningProtocol = _deviceProtocol != null ? _deviceProtocol._initRunningVersion : null;
        // Rebuilds the session even when ret is false.
        updateSnmpContext();
        return ret;
    }

    /**
     * Null when the last build failed.
     */
    public SnmpBaseImpl getSnmpImpl() {
        return _snmpSession;
    }
    
    /**
     * Returns a request of the type matching the running protocol; throws if the session could
     * not be built.
     */
    public SnmpPayloadReqBase createSnmpReq() throws IOException {
        if (_snmpSession == null) {
            throw new IOException(_sessionError);
        }
        return _snmpReqSupplier.get();
    }
    
    /**
     * Only a v1v2c device still on v2c is switched: the session is rebuilt on v1 and true is
     * returned, even if that rebuild leaves no session. A second call returns false because the
     * running version is now v1, until setProperties resets it.
     */
    public boolean updateV1SessionForV1V2C() {
        if ((_deviceProtocol == DeviceProtocol.v1v2c)
                && (_runningProtocol == ProtocolVersion.v2c)) {
            _runningProtocol = ProtocolVersion.v1;
            updateSnmpContext();
            return true;
        }
        return false;
    }

}
