/*
 * Tests how PropertyMOTreeBuilder turns snmp4j.agent.cfg properties into a MIBTree with one root
 * per context. An oid.<oid> key holds a scalar value or, written as rows:columns, a table.
 * index.<table>.<row> and value.<table>.<row>.<column> keys fill the table's rows, and
 * oid.ctx.<name>.<oid> places a scalar in a listed context. Helpers walk the tree by
 * sub-identifier and read values back to compare with what each value syntax should parse to.
 */
package org.snmp4j.agent.io.prop;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

class PropertyMOTreeBuilderTest {

    private static final String CFG = "snmp4j.agent.cfg.";

    private static MIBTree build(String properties) throws IOException {
        return PropertyMOTreeBuilder.from(new StringReader(properties)).build();
    }

    /**
     * Walks down from the context's root one sub-identifier at a time, taking the child with that
     * subID, and returns null as soon as a step has no such child, so absent nodes can be
     * asserted. A null context selects the default root.
     */
    private static MIBTree.Node node(MIBTree tree, OctetString context, String oid) {
        MIBTree.Node node = tree.getRoot(context);
        for (int subId : new OID(oid).getValue()) {
            node = node.getChildren().stream().filter(n -> n.getSubID() == subId).findFirst().orElse(null);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    private static Variable scalar(MIBTree tree, String oid) {
        return node(tree, null, oid).getScalarValue();
    }

    @Test
    void buildsScalarsTablesContextsAndReferences() throws IOException {
        PropertyMOTreeBuilder builder = PropertyMOTreeBuilder.from(new StringReader(String.join("\n",
                CFG + "contexts=ctxA",
                CFG + "oid.1.3.6.1.2.1.1.1.0={s}descr",
                CFG + "oid.1.3.6.1.2.1.1.4.0={$contact}",
                CFG + "oid.1.3.6.1.2.1.1.5.0={$name}",
                CFG + "oid.1.3.6.1.2.1.2.2.1=2:2",
                CFG + "index.1.3.6.1.2.1.2.2.1.0={o}1",
                CFG + "value.1.3.6.1.2.1.2.2.1.0.0={i}1",
                CFG + "value.1.3.6.1.2.1.2.2.1.0.1={s}eth0",
                CFG + "index.1.3.6.1.2.1.2.2.1.1={o}2.5",
                CFG + "value.1.3.6.1.2.1.2.2.1.1.0={i}2",
                CFG + "value.1.3.6.1.2.1.2.2.1.1.1={s}eth1",
                CFG + "oid.ctx.ctxA.1.3.6.1.2.1.1.6.0={s}km 12")));
        // Set before build so that {$name} resolves to this value; {$contact} has no value and
        // stays an UnresolvedReference.
        builder.setRandomValue("name", new OctetString("random"));
        MIBTree tree = builder.build();

        // The default context appears as null and comes first, followed by the listed ctxA.
        assertEquals(List.of("null", "ctxA"), contexts(tree));
        assertEquals(new OctetString("descr"), scalar(tree, "1.3.6.1.2.1.1.1.0"));
        UnresolvedReference reference = assertInstanceOf(UnresolvedReference.class, scalar(tree, "1.3.6.1.2.1.1.4.0"));
        assertEquals("contact", reference.getReference());
        assertEquals(new OctetString("random"), scalar(tree, "1.3.6.1.2.1.1.5.0"));

        MIBTree.Table table = node(tree, null, "1.3.6.1.2.1.2.2.1").getTable();
        assertEquals(2, table.getColumnCount());
        // Row 1 takes its index from the index key ending in .1, so {o}2.5 gives OID 2.5, and its
        // cells from the value keys ending in .1.0 and .1.1, in column order.
        assertEquals(new OID("2.5"), table.getRows().get(1).getIndex());
        assertArrayEquals(new Variable[]{new Integer32(2), new OctetString("eth1")}, table.getRows().get(1).getValues());

        assertEquals(new OctetString("km 12"), node(tree, new OctetString("ctxA"), "1.3.6.1.2.1.1.6.0").getScalarValue());
        // The ctxA scalar exists only under the ctxA root, not in the default tree.
        assertNull(node(tree, null, "1.3.6.1.2.1.1.6.0"));
    }

    private static List<String> contexts(MIBTree tree) {
        List<String> names = new ArrayList<>();
        tree.getContexts().forEach(c -> names.add(String.valueOf(c)));
        return names;
    }

    @Test
    void parsesEachValueSyntaxAndPlainText() throws IOException {
        MIBTree tree = build(String.join("\n",
                CFG + "oid.1.1={i}-5", CFG + "oid.1.2={u}7", CFG + "oid.1.3={c}8", CFG + "oid.1.4={g}9",
                CFG + "oid.1.5={t}100", CFG + "oid.1.6={x}0a:0b:0c", CFG + "oid.1.7={o}1.3.6",
                CFG + "oid.1.8={a}127.0.0.1", CFG + "oid.1.9={n}", CFG + "oid.1.10=plain text",
                CFG + "oid.1.11={i}abc", CFG + "oid.1.12={q}unknown"));

        // Each brace syntax parses to its SMI type: {i}-5 gives Integer32 -5, {x}0a:0b:0c gives
        // the bytes 10, 11 and 12, and text without braces becomes an OctetString.
        assertEquals(new Integer32(-5), scalar(tree, "1.1"));
        assertEquals(new UnsignedInteger32(7), scalar(tree, "1.2"));
        assertEquals(new Counter32(8), scalar(tree, "1.3"));
        assertEquals(new Gauge32(9), scalar(tree, "1.4"));
        assertEquals(new TimeTicks(100), scalar(tree, "1.5"));
        assertEquals(new OctetString(new byte[]{10, 11, 12}), scalar(tree, "1.6"));
        assertEquals(new OID("1.3.6"), scalar(tree, "1.7"));
        assertEquals(new IpAddress("127.0.0.1"), scalar(tree, "1.8"));
        assertEquals(new Null(), scalar(tree, "1.9"));
        assertEquals(new OctetString("plain text"), scalar(tree, "1.10"));
        // unparsable values keep the node, without a value
        assertTrue(node(tree, null, "1.11").isScalar());
        // A parse failure ({i}abc) and an unknown syntax letter ({q}) both end as a null value.
        assertNull(scalar(tree, "1.11"));
        assertNull(scalar(tree, "1.12"));
    }

    @Test
    void skipsForeignContextAndNonNumericKeys() throws IOException {
        MIBTree tree = build(String.join("\n",
                CFG + "oid.1.3.6.1={s}kept",
                CFG + "oid.ctx.other.1.3.6.2={s}of an unlisted context",
                CFG + "oid.1.3.abc={s}not an oid"));

        // ctx.other is dropped because other is not listed in contexts, and 1.3.abc is dropped
        // because its key is not a numeric OID, leaving one context and a single child under 1.3.
        assertEquals(1, tree.getContexts().size());
        assertEquals(new OctetString("kept"), scalar(tree, "1.3.6.1"));
        assertNull(node(tree, null, "1.3.6.2"));
        assertEquals(1, node(tree, null, "1.3").getChildren().size());
    }

    @Test
    void tableWithMissingIndexAndCellsKeepsEmptyOidAndNulls() throws IOException {
        MIBTree tree = build(String.join("\n",
                CFG + "oid.1.3.6.9=2:2",
                CFG + "index.1.3.6.9.0={o}1",
                CFG + "value.1.3.6.9.0.0={i}1",
                CFG + "index.1.3.6.9.1={i}not an oid",
                CFG + "value.1.3.6.9.1.1={s}x"));

        // A cell without a value key stays null, and an index value that gives no OID, here an
        // unparsable {i}, becomes an empty OID while the row keeps its cells.
        List<MIBTree.Row> rows = node(tree, null, "1.3.6.9").getTable().getRows();
        assertArrayEquals(new Variable[]{new Integer32(1), null}, rows.get(0).getValues());
        assertEquals(new OID(), rows.get(1).getIndex());
        assertArrayEquals(new Variable[]{null, new OctetString("x")}, rows.get(1).getValues());
    }
}
