package org.snmp4j.agent.io;

import java.io.Serializable;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

/**
 * The values of one row of a table, by the row's index.
 */
public record IndexedVariables(OID index, Variable[] values) implements Serializable {
}
