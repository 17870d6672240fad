package org.snmp4j.agent;

/**
 * The scope of a {@link MOQuery}: the part of an agent's managed objects it addresses.
 */
public interface MOContextScope {
}
