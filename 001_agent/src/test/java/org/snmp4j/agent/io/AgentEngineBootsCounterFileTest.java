/*
 * Tests the engine-boots counter file through a policy stub that records each file event and
 * allows only chosen operations. Each update reads the stored count and writes it back
 * incremented, auditing the read before the write; a null policy means no audit. A refused read
 * yields zero, and a refused write leaves the file's bytes as they were.
 */
package org.snmp4j.agent.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.agent.audit.AgentAuditLevel;
import org.snmp4j.agent.audit.AgentAuditPolicy;
import org.snmp4j.agent.audit.FileAuditEvent;
import org.snmp4j.agent.audit.FileAuditEvent.FileOperation;
import org.snmp4j.transport.TransportAuditEvent;

class AgentEngineBootsCounterFileTest {

    @TempDir
    File dir;

    /** Allows the listed operations and records every event it is asked about. */
    private static class Policy implements AgentAuditPolicy {
        private final AgentAuditLevel level;
        private final Set<FileOperation> allowed;
        private final List<FileAuditEvent> events = new ArrayList<>();

        Policy(AgentAuditLevel level, FileOperation... allowed) {
            this.level = level;
            // Set.of throws on duplicates, so each operation may be listed once; with none listed,
            // as in the level-only policies, every file operation is refused.
            this.allowed = Set.of(allowed);
        }

        @Override
        public AgentAuditLevel getAuditLevel() {
            return level;
        }

        @Override
        public boolean fileAudit(FileAuditEvent event) {
            events.add(event);
            return allowed.contains(event.getOperation());
        }

        @Override
        public boolean transportAudit(TransportAuditEvent event) {
            return true;
        }
    }

    @Test
    void countsBootsThroughAnAllowingPolicyAndWithoutOne() {
        File file = new File(dir, "snmp4j-agent.bc");
        Policy policy = new Policy(AgentAuditLevel.RESTRICT, FileOperation.READ, FileOperation.WRITE);

        // Each new instance over the same file continues the count: 1 after the first boot, 2
        // after the second, and 3 with no policy at all.
        assertEquals(1, new AgentEngineBootsCounterFile(file, policy).updateEngineBoots());
        assertEquals(2, new AgentEngineBootsCounterFile(file, policy).updateEngineBoots());
        assertEquals(3, new AgentEngineBootsCounterFile(file, null).updateEngineBoots());

        FileAuditEvent first = policy.events.get(0);
        assertEquals(FileOperation.READ, first.getOperation());
        assertEquals(file, first.getFile());
        assertEquals(FileOperation.WRITE, policy.events.get(1).getOperation());
    }

    @Test
    void deniedReadGivesZeroAndDeniedWriteLeavesTheFile() throws IOException {
        File file = new File(dir, "snmp4j-agent.bc");
        new AgentEngineBootsCounterFile(file, null).updateEngineBoots();
        byte[] before = Files.readAllBytes(file.toPath());

        // With the read refused, the stored count is not seen and getEngineBoots gives 0; with the
        // write refused, the result still goes from 1 to 2, but the file keeps the 1 written
        // earlier.
        assertEquals(0, new AgentEngineBootsCounterFile(file, new Policy(AgentAuditLevel.RESTRICT, FileOperation.WRITE)).getEngineBoots());
        assertEquals(2, new AgentEngineBootsCounterFile(file, new Policy(AgentAuditLevel.RESTRICT, FileOperation.READ)).updateEngineBoots());
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
        assertEquals(1, new AgentEngineBootsCounterFile(file, null).getEngineBoots());
    }

    @Test
    void auditIsEnabledAtEveryLevelButOff() {
        // The stub does not override isAuditEnabled, so it comes from the interface and depends
        // only on the level.
        assertFalse(new Policy(AgentAuditLevel.OFF).isAuditEnabled());
        assertTrue(new Policy(AgentAuditLevel.LOG).isAuditEnabled());
        assertTrue(new Policy(AgentAuditLevel.WARN).isAuditEnabled());
        assertTrue(new Policy(AgentAuditLevel.RESTRICT).isAuditEnabled());
    }
}
