package org.snmp4j.agent.io;

import java.io.Serializable;

/**
 * The number of entries of a sequence that follow.
 */
public record Sequence(int size) implements Serializable {
}
