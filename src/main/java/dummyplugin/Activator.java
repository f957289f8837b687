/*
 * Acts as the OSGi entry point: on bundle start it brings up the shared SNMP layer through
 * DummyPluginImpl.init, adjusts global SNMP4J behaviour, and then registers a PluginMgmt service.
 * On stop it tears SNMP down and withdraws that service. The registered DummyPluginMgmt advertises
 * a fixed property list and an empty capability set, hands out one new DummyPluginImpl per node
 * request, and never provides a server management object. Because init runs before
 * registerService, any exception from SNMP setup escapes start, and the service is then never
 * published.
 */
package dummyplugin;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.snmp4j.SNMP4JSettings;

public class Activator implements BundleActivator {
    /**
     * Handle returned by registerService in start; stop uses it to withdraw the service.
     */
    private ServiceRegistration dummyPluginReg;
    static boolean SnmpInitialized = false;

    @Override
    public void start(BundleContext context) throws Exception {

        // Does its work only while DummyPluginImpl's own flag is false, so a start after a stop
        // initializes SNMP again because fina clears that flag.
        DummyPluginImpl.init();

        // accept SNMPv2 PDUs on SNMPv1 targets
        SNMP4JSettings.setAllowSNMPv2InV1(true);
        // accept the agent's unauthenticated USM error reports, so a wrong v3 password is seen
        SNMP4JSettings.setReportSecurityLevelStrategy(SNMP4JSettings.ReportSecurityLevelStrategy.noAuthNoPrivIfNeeded);

        PluginLogger.info("Dummy plug-in launched...");
        // The DummyPluginMgmt passed here is the only object through which the framework obtains
        // node instances; the null argument attaches no service properties.
        dummyPluginReg = context.registerService(PluginMgmt.class.getName(), new DummyPluginMgmt(), null);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Clears DummyPluginImpl's SNMP flag so that a later start runs initialization again.
        DummyPluginImpl.fina();

        dummyPluginReg.unregister();
        PluginLogger.info("Dummy plug-in stopped...");
    }

    /**
     * Class to returns properties and instances of objects implementing
     * DCM interfaces (PluginMgmt, NodeMgmt and ServerMgmt)
     */
    private static class DummyPluginMgmt implements PluginMgmt {

        /**
         * Built once in the static block and returned as the same array on every
         * getPluginProperties call, so all callers share one array.
         */
        static private PropertyEx[] dummyPluginProperties;
        static private NodeCapabilities nodeCaps;
        static {
            // Eleven descriptors: the dummy address carries no options, device type and model are
            // read-only with the default "Unknown", and the other eight are read-only with no
            // default.
            dummyPluginProperties = new PropertyEx[]{
                new PropertyEx(EntityProperty.DUMMY_ADDRESS.toString(), new Option[0]),
                new PropertyEx(EntityProperty.DEVICE_TYPE.toString(), new Option[]{
                     new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
                     new Option(OptionType.DEFAULT, "Unknown")}
                ),
                new PropertyEx(EntityProperty.DEVICE_MODEL.toString(), new Option[]{
                     new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
                     new Option(OptionType.DEFAULT, "Unknown")}
                ),
                new PropertyEx(EntityProperty.NODE_IDRAC_TYPE.toString(), new Option[]{
                    new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.BLADE_FORM_FACTOR.toString(), new Option[]{
                    new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
				new PropertyEx(EntityProperty.ASSET_TAG.toString(),                       
                        new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}
                ),
				new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(), 			        		
                        new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}
                ),
				new PropertyEx(EntityProperty.IDRAC_TAG.toString(),                     
                        new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}
                ),
				new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(), 
                        new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}
                ),
				new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(), 
                        new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}
                ),
				new PropertyEx(EntityProperty.BMC_GUID.toString(),
                            		  new Option[]{new Option(OptionType.ACCESS_MODE, "READ_ONLY")}
                )
            };
            // no capability
            nodeCaps = new NodeCapabilities();
        }

        @Override
        public PropertyEx[] getPluginProperties() {
            return dummyPluginProperties;
        }

        @Override
        public NodeCapabilities getPluginCapabilities() {
            // Returns the one shared default-constructed instance on every call.
            return nodeCaps;
        }

        @Override
        public NodeMgmt getNodeMgmtInstance(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException {
            // Null properties yield a null node object instead of an exception; an empty
            // Properties still produces an instance.
            if (nodeProperties == null) {
                return null;
            }
            // A fresh instance per call keeps platformId per node, while SNMP state and diagnosis
            // tasks stay static and are shared by every instance.
            NodeMgmt dummyNodeMgmt = new DummyPluginImpl();
            // The boolean result is ignored; setNodeProperties returns false in every case.
            dummyNodeMgmt.setNodeProperties(nodeProperties);
            return dummyNodeMgmt;
        }

        @Override
        public ServerMgmt getServerMgmtInstance(Properties serverProperties) throws PluginIllegalArgumentException, PluginInitializationException {
            // Returns null for any input, including null.
            return null;
        }
    }
}
