/*
 * Runs diagnosis tasks over Redfish, SNMP or IPMI: createDiagnosisTask checks the
 * protocol-specific entries in additionalInfo, builds the matching traverse object, calls its
 * init, and records it under a new integer id. The other three methods look that id up in one
 * static concurrent map shared by every caller. The expected order is create, then poll the status
 * until it reports finished, then fetch the result once. Fetching the result or cancelling removes
 * the record, and after that the id no longer resolves.
 */
package dummyplugin;

import com.intel.dcm.api.constants.ProtocolType;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.util.DiagnosisTaskStatus;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import ni.ipmilib.IPMITraverse;
import ni.redfishlib.RedfishTraverse;
import ni.util.FileDumpTraverse;

import org.snmp4j.smi.OID;

import pelravan.SNMPTraverse;

public class DiagnosisTaskManager {
	
	/**
	 * Task id to task. Entries leave only through cancelDiagnosisTask or a successful
	 * getDiagnosisTaskResult, so a task whose result is never fetched stays here.
	 */
	private static ConcurrentHashMap<Integer, FileDumpTraverse> taskRecord = new ConcurrentHashMap<>();
	/**
	 * Starts at 0, and incrementAndGet hands out 1 first; ids are never reused.
	 */
	private static AtomicInteger nextTaskID = new AtomicInteger();
	
	/**
	 * SNMP v1 and v2c need only the community string from additionalInfo.
	 */
	private static final EntityProperty[] SNMPv1v2Properties = {
		EntityProperty.SNMP_COMMUNITY_STRING,
	};
	/**
	 * SNMPv3 needs all five of these entries; the first one missing aborts creation.
	 */
	private static final EntityProperty[] SNMPv3Properties = {
		EntityProperty.SNMP_USER,
		EntityProperty.SNMP_AUTHENTICATION_PROTOCOL,
		EntityProperty.SNMP_AUTHENTICATION_PASSWORD,
		EntityProperty.SNMP_ENCRYPTION_PROTOCOL,
		EntityProperty.SNMP_ENCRYPTION_PASSWORD,
	};
	
	public static int createDiagnosisTask(String address, String port, String protocol, Map<String, String> additionalInfo) throws PluginIllegalArgumentException {
    	// The id is taken before validation, so a request that later fails still consumes a number
    	// and leaves a gap in the sequence.
    	int id = nextTaskID.incrementAndGet();
    	
    	FileDumpTraverse task = null;
    	// Matching is case-sensitive on "REDFISH", "SNMP" and "IPMI"; a null protocol makes the
    	// string switch throw NullPointerException.
    	switch (protocol) {
    	case "REDFISH": {
    		String username = additionalInfo.get("username");
    		if (username == null) { 
    			throw new PluginIllegalArgumentException("need username"); 
    		}
    		String password = additionalInfo.get("password");
    		if (password == null) { 
    			throw new PluginIllegalArgumentException("need pasword"); 
    		}
    		// Only the Redfish branch uses the port argument; SNMP and IPMI ignore it.
    		task = new RedfishTraverse(Integer.toString(id), address, port, username, password);
    		// init runs before the put, so a task whose init throws is never recorded.
    		task.init();
    		break;
    	}
    	case "SNMP": {
    		Properties props = new Properties();
    		props.put(EntityProperty.SNMP_ADDRESS.toString(), address);
    		
    		// Case-insensitive mapping. For example, "SNMPv1v2c" or "v1" is stored as "V1", "v2c"
    		// as "V2C", and "SNMPv3" or "v3" as "V3". A missing version is null, matches none of
    		// these and reaches the throw below.
    		String snmpVersion = additionalInfo.get(EntityProperty.SNMP_PROTOCOL.toString());
    		EntityProperty[] reqProps = null;
    		if (ProtocolType.SNMPv1v2c.name().equalsIgnoreCase(snmpVersion) || "V1".equalsIgnoreCase(snmpVersion)) {
        		props.put(EntityProperty.SNMP_PROTOCOL.toString(), "V1");
        		reqProps = SNMPv1v2Properties;
    		} else if ("V2C".equalsIgnoreCase(snmpVersion)) {
    			props.put(EntityProperty.SNMP_PROTOCOL.toString(), "V2C");
    			reqProps = SNMPv1v2Properties;
    		} else if (ProtocolType.SNMPv3.name().equalsIgnoreCase(snmpVersion) || "V3".equalsIgnoreCase(snmpVersion)) {
    			props.put(EntityProperty.SNMP_PROTOCOL.toString(), "V3");
    			reqProps = SNMPv3Properties;
    		} else {
				throw new PluginIllegalArgumentException("need valid SNMP version: " + snmpVersion); 
    		}
    		if (reqProps != null) {
	    		// Copies each required entry under the same key, so the traverse receives only the
	    		// address, the normalized version and these values.
	    		for (EntityProperty entProp: reqProps) {
	    			String propValue = additionalInfo.get(entProp.toString());
	    			if (propValue == null) {
	    				throw new PluginIllegalArgumentException("need " + entProp.toString()); 
	    			}
	    			props.put(entProp.toString(), propValue);
	    		}
    		}
    		OID oid = null;
    		// Optional starting OID. A string the OID constructor rejects becomes
    		// PluginIllegalArgumentException; when the entry is absent the walk starts at 1.3.6.1.
    		String oidStr = additionalInfo.get("oid");
    		if (oidStr != null) {
    			try {
    				oid = new OID(oidStr);
    			} catch (Exception e) {
    				throw new PluginIllegalArgumentException("invalid oid: " + oidStr); 
    			}
    		}
    		if (oid == null) {
    			oid = new OID("1.3.6.1");
    		}
    		task = new SNMPTraverse(Integer.toString(id), address, oid, props);
    		task.init();
    		break;
    	}
    	case "IPMI": {
    		String ipmiUsername = additionalInfo.get("username");
    		if (ipmiUsername == null) { 
    			throw new PluginIllegalArgumentException("need username"); 
    		}
    		String ipmiPassword = additionalInfo.get("password");
    		if (ipmiPassword == null) { 
    			throw new PluginIllegalArgumentException("need pasword"); 
    		}
    		// Passed to IPMITraverse as a raw string; nothing here parses or range-checks it.
    		String ipmiCipherSuiteId = additionalInfo.get("cipherSuiteId");
    		if (ipmiCipherSuiteId == null) { 
    			throw new PluginIllegalArgumentException("need cipher suite"); 
    		}
    		task = new IPMITraverse(Integer.toString(id), address, ipmiUsername, ipmiPassword, ipmiCipherSuiteId);
    		task.init();
    		break;
    	}
    	default:
    		throw new PluginIllegalArgumentException("unsupported protocol " + protocol); 
    	}
    	// Reached only after validation and init have succeeded, so every recorded task has been
    	// initialized.
    	taskRecord.put(id, task);
    	
    	return id;
	}
	
	public static DiagnosisTaskStatus queryDiagnosisTaskStatus(int id) throws PluginIllegalArgumentException {
		FileDumpTraverse task = taskRecord.get(id);
		// Thrown for an id that was never issued and for one already removed by cancel or result
		// retrieval.
		if (task == null) {
			throw new PluginIllegalArgumentException("invalid task id"); 
		}
		return task.getTaskStatus();
	}
	
	public static void cancelDiagnosisTask(int id) {
		FileDumpTraverse task = taskRecord.get(id);
		// An unknown id is ignored quietly; the remove runs either way.
		if (task != null) {
			task.cancelTask();
		}
    	taskRecord.remove(id);
	}
	
	public static String getDiagnosisTaskResult(int id) throws PluginIllegalArgumentException {
		FileDumpTraverse task = taskRecord.get(id);
		// The entry is removed before the result is returned, so a second call for the same id
		// throws. An unfinished task stays recorded and can be polled again.
		if (task != null && task.getTaskStatus().hasFinished()) {
	    	taskRecord.remove(id);
			return task.getTaskResult();
		}
		throw new PluginIllegalArgumentException("invalid task id or task has not finished yet"); 
	}
}
