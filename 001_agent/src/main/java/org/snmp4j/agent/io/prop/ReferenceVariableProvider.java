package org.snmp4j.agent.io.prop;

import org.snmp4j.agent.mo.util.VariableProvider;
import org.snmp4j.smi.Variable;

/**
 * Provider of {@link Variable} objects that performs no lookup. Every requested name is returned
 * as an {@link UnresolvedReference} for further processing by the consumer.
 */
public class ReferenceVariableProvider implements VariableProvider {

    /**
     * {@inheritDoc} This method returns a new {@link UnresolvedReference}
     * value that contains the input {@code name} as a reference.
     */
    @Override
    public Variable getVariable(String name) {
        // Returns a new instance per call. It does no caching and never fails for an unknown name.
        return new UnresolvedReference(name);
    }
}
