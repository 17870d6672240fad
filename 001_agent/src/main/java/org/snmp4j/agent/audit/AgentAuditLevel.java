package org.snmp4j.agent.audit;

/**
 * Declared from no effect to most effect; only RESTRICT also rejects access.
 */
public enum AgentAuditLevel {
    /**
     * Disable auditing.
     */
    OFF,
    /**
     * Emit audit events at INFO log level.
     */
    LOG,
    /**
     * Emit audit events at WARNING log level.
     */
    WARN,
    /** Reject unauthorized access and raise a WARNING log level message. */
    RESTRICT;
}
