package org.snmp4j.agent.io;

import java.io.Serializable;

import org.snmp4j.smi.OID;

/**
 * The managed object, by its OID, whose state follows.
 */
public record MOInfo(OID oid) implements Serializable {
}
