package org.snmp4j.agent.audit;

import org.snmp4j.agent.MOServerLookupListener;
import org.snmp4j.transport.TransportAuditListener;

/**
 * The {@link AgentAuditPolicy} interface defines methods to implement
 * an audit policy that allows audit logging and policy-based refusal
 * of agent operations.
 */
public interface AgentAuditPolicy extends
        MOServerLookupListener, TransportAuditListener, FileAuditListener {

    /**
     * Get the audit level to use for audit logging runtime as well as policy
     * restriction checks.
     * @return
     *    the current {@link AgentAuditLevel}.
     */
    AgentAuditLevel getAuditLevel();

    /**
     * Returns true if the audit level is other than
     * {@link AgentAuditLevel#OFF}.
     * @return
     *    true if audit level is other than OFF.
     */
    default boolean isAuditEnabled() {
        // LOG, WARN and RESTRICT all count as enabled, so this check alone does not tell whether
        // unauthorized access is rejected.
        return getAuditLevel() != AgentAuditLevel.OFF;
    }
}
