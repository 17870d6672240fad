/*
 * Checks that isSameSource compares a query's source by reference, not by equals.
 */
package org.snmp4j.agent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MOQueryWithSourceTest {

    @Test
    void sameSourceIsDecidedByIdentity() {
        // new String makes a distinct object, so only identity can tell it from the equal second
        // string; a null source matches not even null, and DefaultMOQuery's null source matches
        // nothing.
        String source = new String("manager");
        MOQuery query = new MOQueryWithSource(null, false, source);

        assertTrue(MOQueryWithSource.isSameSource(query, source));
        assertFalse(MOQueryWithSource.isSameSource(query, new String("manager")));
        assertFalse(MOQueryWithSource.isSameSource(new MOQueryWithSource(null, true, null), null));
        assertFalse(MOQueryWithSource.isSameSource(new DefaultMOQuery(null, false), source));
    }
}
