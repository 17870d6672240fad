package org.snmp4j.agent.io;

import java.io.File;

import org.snmp4j.agent.audit.AgentAuditPolicy;
import org.snmp4j.agent.audit.FileAuditEvent;
import org.snmp4j.cfg.EngineBootsCounterFile;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * Agent-side override of {@link EngineBootsCounterFile} that routes every file read and write through
 * an active {@link AgentAuditPolicy}. A {@code null} audit policy disables auditing.
 */
public class AgentEngineBootsCounterFile extends EngineBootsCounterFile {

    private static final LogAdapter logger = LogFactory.getLogger(AgentEngineBootsCounterFile.class);

    /**
     * May be null, in which case every read and write goes straight to the superclass without an
     * audit event.
     */
    private final AgentAuditPolicy auditPolicy;


    public AgentEngineBootsCounterFile(File bootCounterFile, AgentAuditPolicy auditPolicy) {
        super(bootCounterFile);
        this.auditPolicy = auditPolicy;
    }

    /**
     * {@inheritDoc}
     * Checks the write against the agent's file-operation policy first. If the policy denies
     * the operation, an error is logged and nothing is written.
     */
    @Override
    protected void setEngineBoots(int engineBoots) {
        // Each call builds a new WRITE event for this counter file. A denied write leaves the
        // stored counter unchanged and raises no exception.
        if (auditPolicy != null && !auditPolicy.fileAudit(new FileAuditEvent(this,
                FileAuditEvent.FileOperation.WRITE, super.getBootCounterFile()))) {
            logger.error("Failed to audit file write operation for boot counter file: " + super.getBootCounterFile());
            return;
        }
        super.setEngineBoots(engineBoots);
    }

    /**
     * {@inheritDoc}
     * Checks the read against the agent's file-operation policy before reading. If the policy denies
     * the operation, an error is logged and {@code 0} is returned.
     */
    @Override
    protected int getLastEngineBoots() {
        if (auditPolicy != null && !auditPolicy.fileAudit(new FileAuditEvent(this,
                FileAuditEvent.FileOperation.READ, super.getBootCounterFile()))) {
            logger.error("Failed to audit file read operation for boot counter file: " + super.getBootCounterFile());
            // A denied read does not throw. It reports 0 as the last boot count.
            return 0;
        }
        return super.getLastEngineBoots();
    }
}
