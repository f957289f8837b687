/*
 * Read-only view of a response: variable bindings by index, plus the agent's error status, index
 * and text.
 */
package pelravan;

import org.snmp4j.smi.VariableBinding;

public abstract class SnmpPayloadRespBase extends SnmpPayloadBase {
    public abstract int getVariableNumber();
    public abstract int getErrorStatus();
    public abstract int getErrorIndex();
    public abstract VariableBinding getVariable(int i);
    public abstract String getErrorText();
    public abstract String getErrorStatusText();
}
