package org.snmp4j.agent;

import java.util.EventListener;

/**
 * A listener on the lookups of managed objects in an agent's server.
 */
public interface MOServerLookupListener extends EventListener {
}
