package org.snmp4j.agent;

/**
 * A query on a {@link MOContextScope} that carries no source.
 */
public class DefaultMOQuery implements MOQuery {
    private final MOContextScope scope;
    private final boolean writeAccessIntended;

    public DefaultMOQuery(MOContextScope scope, boolean isWriteAccessIntended) {
        this.scope = scope;
        this.writeAccessIntended = isWriteAccessIntended;
    }

    @Override
    public Object getSource() {
        return null;
    }
}
