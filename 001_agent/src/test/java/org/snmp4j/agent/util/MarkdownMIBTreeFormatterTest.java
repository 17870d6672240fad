/*
 * Builds a small tree from properties and checks the Markdown that MarkdownMIBTreeFormatter makes
 * of it. The output has a section per context with its scalar and table counts, scalars listed
 * under their parent OID, table rows, and unresolved references shown as written.
 */
package org.snmp4j.agent.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.snmp4j.agent.io.prop.MIBTree;
import org.snmp4j.agent.io.prop.PropertyMOTreeBuilder;

class MarkdownMIBTreeFormatterTest {

    @Test
    void formatsContextsScalarsTablesAndReferences() throws IOException {
        MIBTree tree = PropertyMOTreeBuilder.from(new StringReader(String.join("\n",
                "snmp4j.agent.cfg.contexts=ctxA",
                "snmp4j.agent.cfg.oid.1.3.6.1.1.0={i}42",
                "snmp4j.agent.cfg.oid.1.3.6.1.2.0={$contact}",
                "snmp4j.agent.cfg.oid.1.3.6.1.3=1:2",
                "snmp4j.agent.cfg.index.1.3.6.1.3.0={o}7",
                "snmp4j.agent.cfg.value.1.3.6.1.3.0.0={s}a|b",
                "snmp4j.agent.cfg.oid.ctx.ctxA.1.3.6.1.4.0={s}in ctxA"))).build();
        MarkdownMIBTreeFormatter formatter = new MarkdownMIBTreeFormatter();

        String markdown = formatter.format(tree);

        assertTrue(markdown.contains("## Context-independent (default)\n\n_2 scalar object(s), 1 table(s)._\n\n- `1.3.6.1`\n"));
        assertTrue(markdown.contains("  - `1.3.6.1.1.0` — `Integer32` `42`\n"));
        assertTrue(markdown.contains("  - `1.3.6.1.2.0` — unresolved reference `{$contact}`\n"));
        // Table cells are rendered as code with a backslash before the pipe, so the pipe does not
        // end the Markdown cell; the missing second cell is left blank.
        assertTrue(markdown.contains("| 0 | `7` | `a\\|b` |  |\n"));
        assertTrue(markdown.contains("## Context \"ctxA\"\n\n_1 scalar object(s), 0 table(s)._\n\n- `1.3.6.1.4.0` — `OCTET STRING` `in ctxA`\n"));

        StringBuilder out = new StringBuilder();
        // Formatting into a StringBuilder must give the same text as the returning variant, and an
        // empty tree ends with a note that nothing is configured.
        formatter.format(tree, out);
        assertEquals(markdown, out.toString());
        assertTrue(formatter.format(new MIBTree()).endsWith("_No managed objects configured._\n"));
    }
}
