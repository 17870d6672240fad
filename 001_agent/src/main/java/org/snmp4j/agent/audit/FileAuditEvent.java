/*
 * Carries one agent file access, a read or a write of a given file, together with the object that
 * reports it, so a FileAuditListener can allow or refuse the access before it happens.
 */
package org.snmp4j.agent.audit;

import java.io.File;
import java.util.EventObject;

/**
 * A file operation of the agent, as given to a {@link FileAuditListener}.
 */
public class FileAuditEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public enum FileOperation {
        READ,
        WRITE
    }

    private final FileOperation operation;
    private final File file;

    public FileAuditEvent(Object source, FileOperation operation, File file) {
        super(source);
        this.operation = operation;
        this.file = file;
    }

    public FileOperation getOperation() {
        return operation;
    }

    public File getFile() {
        return file;
    }
}
