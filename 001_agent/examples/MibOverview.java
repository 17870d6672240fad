import java.io.File;

import org.snmp4j.agent.io.prop.MIBTree;
import org.snmp4j.agent.io.prop.PropertyMOTreeBuilder;
import org.snmp4j.agent.util.MarkdownMIBTreeFormatter;

/**
 * Prints the Markdown overview of the MIB configuration in the properties file named on the
 * command line.
 */
public class MibOverview {

    public static void main(String[] args) throws Exception {
        MIBTree tree = PropertyMOTreeBuilder.from(new File(args[0])).build();
        System.out.print(new MarkdownMIBTreeFormatter().format(tree));
    }
}
