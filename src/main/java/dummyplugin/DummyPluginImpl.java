/*
 * Node management object whose answers come back through the supplied NodeCommEventHandler, called
 * synchronously before each method returns; a null handler is rejected with
 * PluginIllegalArgumentException instead. The static init and fina pair wraps the SnmpBaseImpl
 * lifecycle behind a class-wide flag, which Activator drives. Each instance holds only the
 * platform id taken from setNodeProperties, which getNodeSysInfo echoes back. Diagnosis calls pass
 * straight through to the static DiagnosisTaskManager, so task ids are shared across all
 * instances.
 */
package dummyplugin;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;
import com.intel.dcm.util.DiagnosisTaskStatus;

import java.net.InetAddress;
import java.util.Map;
import java.util.Properties;

import pelravan.SnmpBaseImpl;

/**
 * Dummy implementation of the NodeMgmt interface. Most node operations are
 * reported as unsupported; diagnosis tasks are delegated to
 * DiagnosisTaskManager.
 */
public class DummyPluginImpl implements NodeMgmt {
    /**
     * Stays empty until setNodeProperties supplies PLATFORM_ID; getNodeSysInfo reports whatever is
     * current.
     */
    String platformId = "";

    /**
     * This class's own flag, separate from the field of the same name in Activator; static, so one
     * SNMP setup serves every instance.
     */
    static boolean SnmpInitialized = false;

    /**
     * Only a successful SnmpBaseImpl.init sets the flag. After a failure the error is logged and
     * rethrown with the flag still false, so the next call retries.
     */
    public static void init() throws Exception {
        if (!SnmpInitialized) {
            try {
                SnmpBaseImpl.init();
                SnmpInitialized = true;
            } catch (Exception e) {
                PluginLogger.error("faile to initialize SNMP :" + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Runs only after a successful init. Resetting the flag lets a later init run again; if
     * SnmpBaseImpl.fina throws, the flag stays true.
     */
    public static void fina() throws Exception {
        if (SnmpInitialized) {

            SnmpBaseImpl.fina();
            SnmpInitialized = false;
        }
    }


    /**
     * Shared path for every unsupported operation: the handler gets a null result together with
     * PluginUnsupportedOperationException. A null handler gets a bare exception, since there is
     * nothing to report through.
     */
    private void unSupportFunction(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        nceh.handleEvent(null, new PluginUnsupportedOperationException());
    }

    public void connect(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException, PluginInitializationException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }

        // Reports success without opening any connection.
        nceh.handleEvent(true, null);
    }

    /**
     * Disconnect an existing connection
     */
    @Override
    public void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }

        // A null result and a null error signal completion with nothing to return.
        nceh.handleEvent(null, null);
    }

    @Override
    public void getNodeSysInfo(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {

        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }

        // The "Unknown" device type matches the default given for DEVICE_TYPE in Activator's
        // property list.
        NodeSysInfo sysInfo = new NodeSysInfo();
        sysInfo.nodePlatformId = platformId;
        sysInfo.deviceType = "Unknown";
        nceh.handleEvent(sysInfo, null);
    }

    /**
     * Adds nothing beyond getNodeSysInfo; it only signals completion.
     */
    public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }

        nceh.handleEvent(null, null);
    }

    @Override
    public void setNodeEventsDestinationAddress(
            NodeCommEventHandler nceh, InetAddress address)
            throws PluginIllegalArgumentException {

        unSupportFunction(nceh);
    }

    @Override
    public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void sendTestPlatformEvent(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void setNodePowerOnOffState(
            NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

       @Override
    public PlatformEventData parsePlatformEvent(
            byte[] rawEvent)
            throws PluginIllegalArgumentException {

       // Returns null for any input, with no exception and no handler call.
       return null;

    }

    /**
     * No engine id exists, so null is returned.
     */
    public byte[] getNodeSNMPEngineID() {
        return null;
    }

    @Override
   public boolean setNodeProperties(Properties nodeProperties)
            throws PluginIllegalArgumentException,
            PluginInitializationException {

       // Null or empty properties leave platformId untouched.
       if (nodeProperties == null || nodeProperties.size() == 0) {
           return false;
       }

       if (nodeProperties.containsKey(EntityProperty.PLATFORM_ID.toString())) {
           String newPlatformId = nodeProperties.getProperty(EntityProperty.PLATFORM_ID.toString());
           // getProperty returns null when the stored value is not a String, and that case is
           // skipped; an equal id is also left as is.
           if(newPlatformId != null && !this.platformId.equals(newPlatformId)){
               this.platformId = newPlatformId;
           }
       }
       // Returns false even when platformId has just changed; callers cannot learn from the result
       // whether anything was updated.
       return false;
   }

    @Override
    public void getNodeCapabilities(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        // A new default-constructed object on each call, separate from the shared instance that
        // Activator's getPluginCapabilities returns.
        NodeCapabilities dummyNodeCapabilities = new NodeCapabilities();
        nceh.handleEvent(dummyNodeCapabilities, null);
    }

    // unsupported
    public void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    // unsupported
    public void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    // unsupported
    public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info)
           throws PluginIllegalArgumentException {
       unSupportFunction(nceh);
    }

    // unsupported
    public void getStaticCUPSData(NodeCommEventHandler nceh)
           throws PluginIllegalArgumentException {
       unSupportFunction(nceh);
    }

    // unsupported
    public void getLoadfactors(NodeCommEventHandler nceh)
           throws PluginIllegalArgumentException {
       unSupportFunction(nceh);
    }

    // unsupported
    public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors)
           throws PluginIllegalArgumentException {
       unSupportFunction(nceh);
    }

    // unsupported
    public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option)
           throws PluginIllegalArgumentException {
       unSupportFunction(nceh);
    }

	public int createDiagnosisTask(String address, String port, String protocol, Map<String, String> addtionalInfo) throws PluginIllegalArgumentException {
		// The manager is static, so an id created through one node instance can be queried,
		// cancelled or fetched through any other.
		return DiagnosisTaskManager.createDiagnosisTask(address, port, protocol, addtionalInfo);
	}

	@Override
	public DiagnosisTaskStatus queryDiagnosisTaskStatus(int id) throws PluginIllegalArgumentException {
		return DiagnosisTaskManager.queryDiagnosisTaskStatus(id);
	}
	
	@Override
	public void cancelDiagnosisTask(int id) {
		DiagnosisTaskManager.cancelDiagnosisTask(id);
	}

	@Override
	public String getDiagnosisTaskResult(int id) throws PluginIllegalArgumentException {
		return DiagnosisTaskManager.getDiagnosisTaskResult(id);
	}

}
