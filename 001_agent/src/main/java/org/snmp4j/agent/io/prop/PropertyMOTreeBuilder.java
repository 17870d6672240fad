package org.snmp4j.agent.io.prop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * {@code PropertyMOTreeBuilder} builds a {@link MIBTree} from {@code snmp4j.agent.cfg.*}
 * properties, reusing the value-string parsing of {@link PropertyMOInput}.
 */
public class PropertyMOTreeBuilder {

    private static final LogAdapter logger = LogFactory.getLogger(PropertyMOTreeBuilder.class);
    // table dimensions as rows:columns value, e.g. 3:4
    private static final Pattern DIMENSION = Pattern.compile("\\s*\\d+\\s*:\\s*\\d+\\s*");
    // dotted numeric OID
    private static final Pattern DOTTED_OID = Pattern.compile("[0-9]+(\\.[0-9]+)*");

    private final Properties properties;
    // PropertyMOInput creates the variables from the property values
    private final PropertyMOInput parser;

    /**
     * Returns a new configuration object with a given property set.
     * @param properties the properties containing {@code snmp4j.agent.*} configuration.
     */
    public PropertyMOTreeBuilder(Properties properties) {
        // Copies the entries so later changes to the caller's object have no effect. putAll does
        // not carry over the caller's Properties defaults.
        Properties copy = new Properties();
        copy.putAll(properties);
        String contextsKey = "snmp4j.agent.cfg.contexts";
        // An unset contexts key is stored as empty, which readContexts treats as no named
        // contexts.
        if (copy.getProperty(contextsKey) == null) {
            copy.setProperty(contextsKey, "");
        }
        this.properties = copy;
        // The parser gets a provider that answers every name with an UnresolvedReference.
        this.parser = new PropertyMOInput(copy, new ReferenceVariableProvider());
    }

    /**
     * Creates a new instance from an input stream.
     * @param in the input stream containing properties to load, never {@code null}.
     * @return the new {@code PropertyMOTreeBuilder} instance, never {@code null}.
     * @throws IOException on load errors.
     */
    public static PropertyMOTreeBuilder from(InputStream in) throws IOException {
        Properties props = new Properties();
        // The passed-in stream is closed after loading, also when loading fails.
        try (InputStream stream = in) {
            props.load(stream);
        }
        return new PropertyMOTreeBuilder(props);
    }

    /**
     * Creates a new instance from an {@link Reader}.
     * @param reader the reader containing properties to load, never {@code null}.
     * @return the new {@code PropertyMOTreeBuilder} instance, never {@code null}.
     * @throws IOException on load errors.
     */
    public static PropertyMOTreeBuilder from(Reader reader) throws IOException {
        Properties props = new Properties();
        try (Reader r = reader) {
            props.load(r);
        }
        return new PropertyMOTreeBuilder(props);
    }

    /**
     * Creates a new instance from a file.
     * @param file the file to read the properties from, usually in "properties" file format.
     * @return the new {@code PropertyMOTreeBuilder} instance, never {@code null}.
     * @throws IOException on file IO errors.
     */
    public static PropertyMOTreeBuilder from(File file) throws IOException {
        // The new FileInputStream is closed by from(InputStream).
        return from(new FileInputStream(file));
    }

    /**
     * Sets a random OctetString value for a specific name in the underlying parser.
     * @param name the name of the random value
     * @param value the random value to set
     */
    public void setRandomValue(String name, OctetString value) {
        parser.setRandomValue(name, value);
    }

    /**
     * Builds the MIB tree into a {@link MIBTree} instance from the binding configuration,
     * tables and scalars included.
     * @return a {@code MIBTree}, never {@code null}.
     */
    public MIBTree build() {
        MIBTree tree = new MIBTree();
        // The keys are sorted as strings, so oid.1.10 precedes oid.1.2. The tree's numeric child
        // maps make the result independent of this order.
        TreeSet<String> keys = new TreeSet<>(properties.stringPropertyNames());
        // The default context is built under the null key first, then each listed context.
        buildContext(tree, keys, null, "");
        for (OctetString context : readContexts()) {
            // Uses the context's toString(). For a context parsed as "ctxA" this gives keys like
            // snmp4j.agent.cfg.oid.ctx.ctxA.1.3.6. An UnresolvedReference would contribute its
            // {$name} form.
            String ctxSuffix = "ctx." + context + ".";
            buildContext(tree, keys, context, ctxSuffix);
        }
        return tree;
    }

    private List<OctetString> readContexts() {
        List<OctetString> contexts = new ArrayList<>();
        String line = properties.getProperty("snmp4j.agent.cfg.contexts");
        // The list is comma-separated. Blank tokens are skipped, and tokens that do not parse to
        // an OctetString are dropped. A duplicate name builds that context again.
        if (line == null || line.trim().isEmpty()) {
            return contexts;
        }
        StringTokenizer st = new StringTokenizer(line, ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if (token.isEmpty()) {
                continue;
            }
            Variable v = parser.createVariableFromString(token, OctetString.class);
            if (v instanceof OctetString) {
                contexts.add((OctetString) v);
            }
        }
        return contexts;
    }

    private void buildContext(MIBTree tree, TreeSet<String> keys,
                              OctetString context, String ctxSuffix) {
        String oidPrefix = "snmp4j.agent.cfg.oid." + ctxSuffix;
        // Context = null and the default context: skip properties of additional contexts, so the empty
        // prefix does not match ctx.<name>.* properties. A named context ends in '.', so its prefix
        // already excludes the default context's properties.
        String ctxExclusion = context == null
                ? "snmp4j.agent.cfg.oid.ctx." : null;
        for (String key : keys) {
            if (!key.startsWith(oidPrefix)
                    || (ctxExclusion != null && key.startsWith(ctxExclusion))) {
                continue;
            }
            // The remainder after the prefix is the OID. Keys with other text there are skipped
            // with a warning.
            String oidStr = key.substring(oidPrefix.length());
            if (!DOTTED_OID.matcher(oidStr).matches()) {
                logger.warn("Skipping managed object with non-numeric OID key: " + key);
                continue;
            }
            OID oid = new OID(oidStr);
            String value = properties.getProperty(key);
            // Only a rows:columns value makes a table. Any other value, empty included, is parsed
            // as a scalar.
            if (value != null && DIMENSION.matcher(value).matches()) {
                addTable(tree, context, ctxSuffix, oid, oidStr, value);
            } else {
                Variable v = parser.createVariableFromString(value, Variable.class);
                tree.addScalar(context, oid, v);
            }
        }
    }

    private void addTable(MIBTree tree, OctetString context, String ctxSuffix,
                          OID oid, String oidStr, String dimension) {
        StringTokenizer st = new StringTokenizer(dimension, ": ");
        int rows = Integer.parseInt(st.nextToken());
        int cols = Integer.parseInt(st.nextToken());
        String indexPrefix = "snmp4j.agent.cfg.index." + ctxSuffix + oidStr;
        String valuePrefix = "snmp4j.agent.cfg.value." + ctxSuffix + oidStr;
        List<MIBTree.Row> rowList = new ArrayList<>(rows);
        for (int i = 0; i < rows; i++) {
            String indexString = properties.getProperty(indexPrefix + "." + i);
            // A missing or unparsable index leaves the row with an empty OID.
            OID index = new OID();
            if (indexString != null) {
                // if the index cell does not parse to an OID, keep an empty OID
                Variable parsed = parser.createVariableFromString(indexString, OID.class);
                if (parsed instanceof OID) {
                    index = (OID) parsed;
                }
            }
            Variable[] values = new Variable[cols];
            for (int j = 0; j < cols; j++) {
                String cell = properties.getProperty(valuePrefix + "." + i + "." + j);
                if (cell != null) {
                    // Missing cells stay null in the row's value array.
                    values[j] = parser.createVariableFromString(cell, Variable.class);
                }
            }
            rowList.add(new MIBTree.Row(index, values));
        }
        tree.addTable(context, oid, cols, rowList);
    }
}
