package org.snmp4j.agent;

/**
 * A query on the managed objects of an agent.
 */
public interface MOQuery {

    /**
     * Returns the object on whose behalf the query is made.
     * @return the source of the query, or {@code null} if it has none.
     */
    Object getSource();
}
