/*
 * Renders a MIBTree as one Markdown string: a heading, then for each context a section with a
 * scalar and table tally and an indented bullet list of nodes. format walks the contexts, uses
 * countObjects for the tally and renderChildren for the list. renderChildren recurses through
 * child nodes and hands table nodes to renderTable. All text is built in one StringBuilder, and
 * the Appendable overload appends that finished string.
 */
package org.snmp4j.agent.util;

import java.io.IOException;

import org.snmp4j.agent.io.prop.MIBTree;
import org.snmp4j.agent.io.prop.UnresolvedReference;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * {@code MarkdownMIBTreeFormatter} renders an {@link MIBTree} as a readable
 * Markdown document. The tree is rendered per context, using a bullet list
 * where the non-object border OIDs are collapsed onto a single line,
 * while scalars are listed with their syntax and value, tables are
 * rendered as Markdown tables with one row per index and one column per
 * table column.
 * 
 */
@SuppressWarnings("java:S1192") // of string literals
public class MarkdownMIBTreeFormatter implements MIBTreeFormatter {

    private static final String NL = "\n";

    @SuppressWarnings("java:S3740")
    @Override
    public String format(MIBTree mibTree) {
        StringBuilder out = new StringBuilder(4096);
        out.append("# MIB Configuration Overview").append(NL).append(NL);
        out.append("_Generated from an SNMP4J-Agent `MOInput` property configuration._").append(NL).append(NL);

        // Stays false when getContexts yields nothing, which selects the placeholder line below.
        boolean any = false;
        for (OctetString context : mibTree.getContexts()) {
            any = true;
            MIBTree.Node root = mibTree.getRoot(context);
            out.append("## ").append(contextTitle(context)).append(NL).append(NL);
            // counts[0] tallies scalars and counts[1] tables; countObjects fills both by walking
            // every node from root down, root included.
            int[] counts = new int[2];
            countObjects(root, counts);
            out.append("_").append(counts[0]).append(" scalar object(s), ")
                    .append(counts[1]).append(" table(s)._").append(NL).append(NL);
            renderChildren(root, 0, out);
            out.append(NL);
        }
        if (!any) {
            out.append("_No managed objects configured._").append(NL);
        }
        return out.toString();
    }

    @Override
    public void format(MIBTree mibTree, Appendable out) throws IOException {
        out.append(format(mibTree));
    }

    @SuppressWarnings("java:S3740")
    private void renderChildren(MIBTree.Node node, int depth, StringBuilder out) {
        for (MIBTree.Node child : node.getChildren()) {
            // collapse chains of non-object border nodes onto one line
            MIBTree.Node n = child;
            // Descends while a node is not a managed object and has exactly one child. If child A
            // has one child B whose one child C is a scalar, only C's OID is printed. A node with
            // zero or several children stops the walk.
            while (!n.isManagedObject() && n.getChildren().size() == 1) {
                n = n.getChildren().iterator().next();
            }
            out.append(indent(depth)).append("- `").append(n.getOID().toDottedString()).append('`');
            if (n.isManagedObject()) {
                if (n.isTable()) {
                    MIBTree.Table table = n.getTable();
                    out.append(" — table (").append(table.getRows().size())
                            .append(" row(s), ").append(table.getColumnCount())
                            .append(" column(s))").append(NL);
                    renderTable(table, out);
                } else {
                    out.append(" — ").append(scalarDescription(n.getScalarValue())).append(NL);
                }
            } else {
                out.append(NL);
            }
            // Recursion continues from the collapsed node n rather than child, so skipped
            // intermediate nodes never get their own line.
            renderChildren(n, depth + 1, out);
        }
    }

    @SuppressWarnings("java:S3740")
    private void renderTable(MIBTree.Table table, StringBuilder out) {
        int cols = table.getColumnCount();
        out.append(NL);
        // Header
        out.append("| # | Index |");
        for (int c = 0; c < cols; c++) {
            out.append(" Col ").append(c).append(" |");
        }
        out.append(NL);
        out.append("|---|-------|");
        for (int c = 0; c < cols; c++) {
            out.append("-------|");
        }
        out.append(NL);
        int rowNo = 0;
        for (MIBTree.Row row : table.getRows()) {
            out.append("| ").append(rowNo++).append(" | ")
                    .append(code(row.getIndex().toDottedString())).append(" |");
            Variable[] values = row.getValues();
            for (int c = 0; c < cols; c++) {
                // A null value array, or one shorter than the column count, yields empty cells, so
                // every row keeps cols cells; two values under four columns give two blank
                // trailing cells.
                Variable v = values != null && c < values.length ? values[c] : null;
                out.append(' ').append(cell(v)).append(" |");
            }
            out.append(NL);
        }
        out.append(NL);
    }

    private String scalarDescription(Variable value) {
        if (value == null) {
            return "*(empty)*";
        }
        // Unresolved references show only their text, without a syntax name.
        if (value instanceof UnresolvedReference) {
            return "unresolved reference " + code(value.toString());
        }
        return "`" + value.getSyntaxString() + "` " + code(value.toString());
    }

    private String cell(Variable v) {
        if (v == null) {
            return "";
        }
        return code(v.toString());
    }

    private String code(String s) {
        // Null or empty text gives an empty string instead of an empty pair of backticks.
        if (s == null || s.isEmpty()) {
            return "";
        }
        // A line break would end the Markdown line, a backtick would close the code span early and
        // a bare pipe would split a table cell, so a|b becomes `a\|b`.
        String escaped = s.replace("\r", " ").replace("\n", " ").replace("`", "'").replace("|", "\\|");
        return "`" + escaped + "`";
    }

    @SuppressWarnings("java:S3740")
    private static void countObjects(MIBTree.Node node, int[] counts) {
        if (node == null) {
            return;
        }
        if (node.isManagedObject()) {
            if (node.isTable()) {
                counts[1]++;
            } else {
                counts[0]++;
            }
        }
        for (MIBTree.Node child : node.getChildren()) {
            countObjects(child, counts);
        }
    }

    private static String contextTitle(OctetString context) {
        if (context == null) {
            return "Context-independent (default)";
        }
        return "Context \"" + context + "\"";
    }

    private static String indent(int depth) {
        // Two spaces per level, so depth 2 gives four spaces and nests the bullet under its
        // parent's.
        StringBuilder b = new StringBuilder(depth * 2);
        for (int i = 0; i < depth; i++) {
            b.append("  ");
        }
        return b.toString();
    }
}
