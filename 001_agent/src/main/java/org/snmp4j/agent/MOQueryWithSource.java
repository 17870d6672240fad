package org.snmp4j.agent;

/**
 * A {@link DefaultMOQuery} that carries a user object as the source of the query.
 */
public class MOQueryWithSource extends DefaultMOQuery {
    private final Object source;

    public MOQueryWithSource(MOContextScope scope, boolean isWriteAccessIntended, Object source) {
        super(scope, isWriteAccessIntended);
        this.source = source;
    }

    @Override
    public Object getSource() {
        return source;
    }

    public static boolean isSameSource(MOQuery query, Object source) {
        if (query instanceof MOQueryWithSource) {
            // Compares by identity, not equals(); a null source never matches, even when the
            // query's own source is null.
            return (source != null) && (query.getSource() == source);
        }
        return false;
    }
}
