package org.snmp4j.agent.io.prop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * {@code MIBTree} contains the Managed Object tree as built from
 * {@code snmp4j.agent.cfg.*} properties.
 */
public class MIBTree {
    /**
     * LinkedHashMap keeps contexts in first-added order. The builder uses the null key for the
     * default context.
     */
    private final Map<OctetString, Node> roots = new LinkedHashMap<>();

    /**
     * Returns the context names (SNMP contexts) for which this MIB tree contains trees.
     * @return set of context names
     */
    public Set<OctetString> getContexts() {
        // Live key view of the map, not a copy.
        return roots.keySet();
    }

    /**
     * Returns the root of the tree for a specific context name.
     * @param context the context name
     * @return the root node (instance of {@link Node}) of the MIB tree for {@code context}
     *    or {@code null} if no MOs were configured for this context name.
     */
    public Node getRoot(OctetString context) {
        return roots.get(context);
    }

    /**
     * Creates missing intermediate nodes. A repeated OID overwrites the earlier value and leaves
     * any table on that node in place.
     */
    public void addScalar(OctetString context, OID oid, Variable value) {
        Node node = pathTo(context, oid);
        node.managedObject = true;
        node.scalar = true;
        node.scalarValue = value;
    }

    /**
     * Replaces any earlier table at this OID. The scalar flags and value are left untouched, so
     * one node can report both.
     */
    public void addTable(OctetString context, OID oid, int columnCount, List<Row> rows) {
        Node node = pathTo(context, oid);
        node.managedObject = true;
        node.table = new Table(columnCount, rows);
    }

    /**
     * Walks or creates one node per arc. For example, 1.3.6 gives root(-1) -> 1 (OID 1) -> 3 (OID
     * 1.3) -> 6 (OID 1.3.6). An empty OID returns the synthetic root itself.
     */
    private Node pathTo(OctetString context, OID oid) {
        Node current = roots.computeIfAbsent(context, k -> new Node(-1, null));
        int[] arcs = oid.getValue();
        for (int i = 0; i < arcs.length; i++) {
            OID prefix = new OID(Arrays.copyOfRange(arcs, 0, i + 1));
            int subId = arcs[i];
            current = current.children.computeIfAbsent(subId, k -> new Node(subId, prefix));
        }
        return current;
    }

    /**
     * A node in the OID tree for a MIB. Each node knows its subidentifier, the full OID
     * (root included), its children by subidentifier, whether it represents a managed object,
     * and optionally a scalar value or a table.
     */
    public static final class Node {
        private final int subId;
        private final OID oid;
        /**
         * A TreeMap keyed by subidentifier makes getChildren() iterate in ascending numeric order,
         * whatever order the nodes were added in.
         */
        private final TreeMap<Integer, Node> children = new TreeMap<>();
        private boolean managedObject;
        private boolean scalar;
        private Variable scalarValue;
        private Table table;

        Node(int subId, OID oid) {
            this.subId = subId;
            this.oid = oid;
        }

        /** Subidentifier of this node within its parent. -1 for the synthetic root. */
        public int getSubID() { return subId; }
        /** Full OID of this node, root included ({@code null} for the synthetic root). */
        public OID getOID() { return oid; }

        /** Children of this node, ordered by subidentifier. */
        public Collection<Node> getChildren() { return children.values(); }
        /** Whether this node has any children. */
        public boolean hasChildren() { return !children.isEmpty(); }

        /** {@code true} if this node is a managed object in the MIB tree. */
        public boolean isManagedObject() { return managedObject; }
        /** {@code true} if this node holds a scalar value. */
        public boolean isScalar() { return scalar; }
        /** {@code true} if this node holds a table. */
        public boolean isTable() { return table != null; }

        /**
         * null unless addScalar set a value on this node.
         */
        public Variable getScalarValue() { return scalarValue; }
        public Table getTable() { return table; }
    }

    /**
     * A table is defined by a count of columns and a number of rows
     */
    public static final class Table {
        private final int columnCount;
        private final List<Row> rows;

        Table(int columnCount, List<Row> rows) {
            this.columnCount = columnCount;
            // A null list becomes an empty list. A given list is kept as is, not copied.
            this.rows = rows == null ? new ArrayList<>() : rows;
        }

        /**
         * Returns the number of columns in the table.
         * @return the number of columns.
         */
        public int getColumnCount() { return columnCount; }

        /**
         * Returns the rows of the table as a {@link List} of the row values.
         * @return the rows, never {@code null}.
         */
        public List<Row> getRows() { return rows; }
    }
    /**
     * Represents a row in a MIB table.
     * Each row consists of an index that identifies one entry
     * and an array of variables representing the row's values.
     */
    public static final class Row {
        private final OID index;
        /**
         * Stored and returned without copying. Entries may be null where the configuration gave no
         * cell value.
         */
        private final Variable[] values;

        /**
         * Returns a new row of a table with a specified index.
         * @param index the OID index of the row within the table.
         * @param values the values of the row's columns.
         */
        public Row(OID index, Variable[] values) {
            this.index = index;
            this.values = values;
        }

        /**
         * Returns the index, the OID suffix identifying this row within its table.
         * @return the row index.
         */
        public OID getIndex() { return index; }
        /**
         * Returns the values of the row's columns, indexed by column position.
         * @return the values for each column in this row.
         */
        public Variable[] getValues() { return values; }
    }
}
