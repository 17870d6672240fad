package org.snmp4j.agent.io;

import java.io.Serializable;

import org.snmp4j.smi.OctetString;

/**
 * The SNMP context that the agent-state entries after it belong to.
 */
public record Context(OctetString context) implements Serializable {
}
