package org.snmp4j.agent.util;

import java.io.IOException;

import org.snmp4j.agent.io.prop.MIBTree;

/**
 * {@code MIBTreeFormatter} formats an {@link MIBTree} built from
 * a properties MIB configuration into a
 * human- or machine-readable representation(s). The formatter can, 
 * for example, render the MIB tree as a Markdown document or any other 
 * textual representation.
 * 
 */
public interface MIBTreeFormatter {

    /**
     * Formats the nodes of the given MIB tree and returns the result as a string.
     * Nodes may be of any kind (scalar, tabular object or branch node).
     * 
     * @param mibTree
     *          the MIB tree to format.
     * @return
     *          a formatted representation of the nodes.
     */
    String format(MIBTree mibTree);
    
    /**
     * Formats the nodes of the given MIB tree and write the result to the given {@link Appendable}.
     * Nodes may be of any kind (scalar, tabular object or branch node).
     * 
     * @param mibTree
     *          the MIB tree to format.
     * @param out
     *          the {@link Appendable} to write the formatted nodes to.
     * @throws IOException
     *          if the output for the formatted nodes cannot be written.
     */
    void format(MIBTree mibTree, Appendable out) throws IOException;
}
