package org.snmp4j.agent.audit;

import java.util.EventListener;

/**
 * A listener that audits, and may refuse, the agent's file operations.
 */
public interface FileAuditListener extends EventListener {

    /**
     * Audits a file operation before it is carried out.
     * @param event the operation and the file it concerns.
     * @return {@code true} if the operation may go ahead, {@code false} if it is refused.
     */
    boolean fileAudit(FileAuditEvent event);
}
