package org.snmp4j.agent.mo.util;

import org.snmp4j.smi.Variable;

/**
 * Provides {@link Variable} values by name.
 */
public interface VariableProvider {

    /**
     * Returns the variable for a name.
     * @param name the name of the variable.
     * @return the variable, or {@code null} if the name is unknown.
     */
    Variable getVariable(String name);
}
