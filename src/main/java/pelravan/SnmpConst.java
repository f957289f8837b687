/*
 * Holds the numeric codes and defaults for SNMP sessions and maps the plugin's SnmpAlgorithm
 * values to snmp4j protocol OIDs. It also recognises the six USM statistics OIDs that an agent
 * reports on a security failure. isUSMErr tests for them and mapUSMErr gives a readable message
 * for the same OIDs.
 */
package pelravan;

import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;

import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.smi.OID;

public class SnmpConst {
    /**
     * Security levels that SnmpContext picks for v3 from which passwords are set, then passes to
     * setUSMParam.
     */
    public static final byte NO_AUTH_NO_PRIV = 0x0;
    public static final byte AUTH_NO_PRIV    = 0x1;
    public static final byte AUTH_PRIV       = 0x2;

    public static final byte AUTH_TYPE_NONE  = 0x0;
    public static final byte AUTH_TYPE_MD5   = 0x1;
    public static final byte AUTH_TYPE_SHA1  = 0x2;
    public static final byte AUTH_TYPE_HMAC128_SHA224 = 0x3;
    public static final byte AUTH_TYPE_HMAC192_SHA256 = 0x4;
    public static final byte AUTH_TYPE_HMAC256_SHA384 = 0x5;
    public static final byte AUTH_TYPE_HMAC384_SHA512 = 0x6;

    public static final byte PRIV_TYPE_NONE   = 0x0;
    public static final byte PRIV_TYPE_DES    = 0x1;
    public static final byte PRIV_TYPE_3DES   = 0x2;
    public static final byte PRIV_TYPE_AES128 = 0x3;
    public static final byte PRIV_TYPE_AES192 = 0x4;
    public static final byte PRIV_TYPE_AES256 = 0x5;

    /**
     * Every v1 target gets two retries and 2000 when it is constructed; SnmpContext divides
     * SNMP_TIMEOUT by 1000 for its own default, giving 2.
     */
    public static final byte SNMP_MAX_RETRYS = 0x2;
    public static final int SNMP_TIMEOUT = 2000;
    public static final byte MAX_PDU_SIZE    = 0x0;

    public static final int THREAD_POOL_CORE = 16;
    public static final int THREAD_POOL_MAX = 16;
    public static final int KEEP_ALIVE_TIME = 3;

    /**
     * PrivAES128 and any value without its own case, including auth values, yield the AES-128 OID;
     * a null argument throws NullPointerException from the switch.
     */
    public static OID getPrivAlgorithmOID(SnmpAlgorithm auth) {
        switch(auth) {
        case PrivDES:
            return PrivDES.ID;
        case Priv3DES:
            return Priv3DES.ID;
        case PrivAES192:
            return PrivAES192.ID;
        case PrivAES256:
            return PrivAES256.ID;
        default:
            return PrivAES128.ID;
        }
    }

    /**
     * AuthSHA1 maps to snmp4j's AuthSHA. AuthHMAC192SHA256 and every value not matched, including
     * privacy ones, fall back to the HMAC-192/SHA-256 OID. Null throws NullPointerException.
     */
    public static OID getAuthAlgorithmOID(SnmpAlgorithm auth) {
        switch(auth) {
        case AuthMD5:
            return AuthMD5.ID;
        case AuthSHA1:
            return AuthSHA.ID;
        case AuthHMAC128SHA224:
            return AuthHMAC128SHA224.ID;
        case AuthHMAC256SHA384:
            return AuthHMAC256SHA384.ID;
        case AuthHMAC384SHA512:
            return AuthHMAC384SHA512.ID;
        default:
            return AuthHMAC192SHA256.ID;
        }
    }

    /**
     * Compared with equals against an OID taken from a response, so a match must be exact,
     * including the trailing instance 0.
     */
    public static final OID oidUsmStatsUnsupportedSecLevels = new OID("1.3.6.1.6.3.15.1.1.1.0");
    public static final OID oidUsmStatsNotInTimeWindows = new OID("1.3.6.1.6.3.15.1.1.2.0");
    public static final OID oidUsmStatsUnknownUserNames = new OID("1.3.6.1.6.3.15.1.1.3.0");
    public static final OID oidUsmStatsUnknownEngineIDs = new OID("1.3.6.1.6.3.15.1.1.4.0");
    public static final OID oidUsmStatsWrongDigests = new OID("1.3.6.1.6.3.15.1.1.5.0");
    public static final OID oidUsmStatsDecryptionErrors = new OID("1.3.6.1.6.3.15.1.1.6.0");

    /**
     * True only when the OID equals one of the six constants above; any other OID, such as an
     * ordinary data OID, gives false.
     */
    public static boolean isUSMErr(OID in) {
        if (oidUsmStatsUnsupportedSecLevels.equals(in) ||
            oidUsmStatsNotInTimeWindows.equals(in) ||
            oidUsmStatsUnknownUserNames.equals(in) ||
            oidUsmStatsUnknownEngineIDs.equals(in) ||
            oidUsmStatsWrongDigests.equals(in) ||
            oidUsmStatsDecryptionErrors.equals(in))
            return true;
        return false;
    }

    /**
     * Tests the same six OIDs as isUSMErr, so each OID that isUSMErr accepts gets a specific
     * message; only other OIDs reach the generic fallback.
     */
    public static String mapUSMErr(OID in) {
        if (oidUsmStatsUnsupportedSecLevels.equals(in))
            return "USM unsupported security levels.";
        if (oidUsmStatsNotInTimeWindows.equals(in))
            return "USM not in time windows.";
        if (oidUsmStatsUnknownUserNames.equals(in))
            return "USM unknown user names.";
        if (oidUsmStatsUnknownEngineIDs.equals(in))
            return "USM unknown engine IDs.";
        if (oidUsmStatsWrongDigests.equals(in))
            return "USM wrong digests.";
        if (oidUsmStatsDecryptionErrors.equals(in))
            return "USM decryption errors.";
        return "Unknown errors.";
    }
}
