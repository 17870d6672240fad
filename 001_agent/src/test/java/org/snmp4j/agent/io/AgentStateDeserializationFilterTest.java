/*
 * Tests the object input filter for stored agent state, both through a full serialize and
 * deserialize round trip and by direct checkInput calls with hand-built FilterInfo values. The
 * default filter admits the agent-state records and the SNMP values they hold. Other classes such
 * as Date are rejected unless passed as extra allowed classes, and streams past fixed limits are
 * rejected.
 */
package org.snmp4j.agent.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputFilter.Status;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

class AgentStateDeserializationFilterTest {

    private static Object roundTrip(Object value, ObjectInputFilter filter) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // The filter must be set before readObject, which consults it for each class, array
            // and reference; a REJECTED status makes readObject throw InvalidClassException.
            in.setObjectInputFilter(filter);
            return in.readObject();
        }
    }

    /**
     * Fakes the FilterInfo that ObjectInputStream passes to checkInput, so each limit can be
     * probed without building a large stream; an arrayLength of -1 means the call is not about an
     * array.
     */
    private static ObjectInputFilter.FilterInfo info(Class<?> clazz, long arrayLength, long depth, long refs, long bytes) {
        return new ObjectInputFilter.FilterInfo() {
            public Class<?> serialClass() { return clazz; }
            public long arrayLength() { return arrayLength; }
            public long depth() { return depth; }
            public long references() { return refs; }
            public long streamBytes() { return bytes; }
        };
    }

    @Test
    void letsAgentStateThroughAndRejectsOtherClasses() throws Exception {
        AgentStateDeserializationFilter filter = new AgentStateDeserializationFilter();
        IndexedVariables row = new IndexedVariables(new OID("1.3.6.1.2"),
                new Variable[]{new Integer32(5), new OctetString("eth0")});

        IndexedVariables read = (IndexedVariables) roundTrip(row, filter);
        assertEquals(row.index(), read.index());
        assertArrayEquals(row.values(), read.values());
        assertEquals(new Context(new OctetString("public")), roundTrip(new Context(new OctetString("public")), filter));
        assertEquals(new MOInfo(new OID("1.3.6")), roundTrip(new MOInfo(new OID("1.3.6")), filter));
        assertEquals(new Sequence(3), roundTrip(new Sequence(3), filter));

        assertThrows(InvalidClassException.class, () -> roundTrip(new Date(), filter));
        assertEquals(new Date(0), roundTrip(new Date(0), new AgentStateDeserializationFilter(List.of(Date.class))));
    }

    @Test
    void rejectsStreamsPastItsLimits() {
        AgentStateDeserializationFilter filter = new AgentStateDeserializationFilter();

        // The limits are inclusive: depth 10, 5,000,000 references and 200,000,000 bytes with no
        // class give UNDECIDED, while one more of any single count is REJECTED even for an allowed
        // class such as OID.
        assertEquals(Status.UNDECIDED, filter.checkInput(info(null, -1, 10, 5_000_000, 200_000_000)));
        assertEquals(Status.REJECTED, filter.checkInput(info(OID.class, -1, 11, 1, 1)));
        assertEquals(Status.REJECTED, filter.checkInput(info(OID.class, -1, 1, 5_000_001, 1)));
        assertEquals(Status.REJECTED, filter.checkInput(info(OID.class, -1, 1, 1, 200_000_001)));
        // Arrays may hold up to 1,000,000 elements; at 1,000,001 the same int[] is rejected.
        assertEquals(Status.REJECTED, filter.checkInput(info(int[].class, 1_000_001, 1, 1, 1)));
        assertEquals(Status.ALLOWED, filter.checkInput(info(int[].class, 1_000_000, 1, 1, 1)));
    }

    @Test
    void allowsOnlyArraysOfPrimitivesAndVariables() {
        AgentStateDeserializationFilter filter = new AgentStateDeserializationFilter();

        // Only arrays of primitives or of Variable are allowed: byte[][] and Variable[] pass,
        // while OID[] is rejected although a lone OID passes, and so is Object[][].
        assertEquals(Status.ALLOWED, filter.checkInput(info(byte[][].class, 2, 1, 1, 1)));
        assertEquals(Status.ALLOWED, filter.checkInput(info(Variable[].class, 2, 1, 1, 1)));
        assertEquals(Status.REJECTED, filter.checkInput(info(OID[].class, 2, 1, 1, 1)));
        assertEquals(Status.REJECTED, filter.checkInput(info(Object[][].class, 2, 1, 1, 1)));
    }
}
