package org.snmp4j.agent.io.prop;

import org.snmp4j.smi.OctetString;

/**
 * A variable that can be resolved later when other values are available. This sub-class of {@link OctetString}
 * represents a reference that cannot be resolved at the moment.
 */
public class UnresolvedReference extends OctetString {
    private static final long serialVersionUID = 1L;

    private final String reference;

    /**
     * Returns a new unresolved reference with a reference {@code String} as specified in {@code reference}.
     * @param reference
     *       a reference name; {@code null} is treated as an empty string.
     */
    public UnresolvedReference(String reference) {
        // null is mapped to "" both for the octet content and for the stored reference, so
        // getReference() never returns null.
        super(reference == null ? "" : reference);
        this.reference = reference == null ? "" : reference;
    }

    /**
     * Returns the unresolved reference.
     * @return a reference name as specified by the constructor argument.
     */
    public String getReference() {
        return reference;
    }

    @Override
    public String toString() {
        // Shows the reference as {$name}, for example {$sysName}, instead of the octet-string
        // text.
        return "{$" + reference + "}";
    }
}
