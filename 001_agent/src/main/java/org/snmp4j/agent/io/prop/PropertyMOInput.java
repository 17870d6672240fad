package org.snmp4j.agent.io.prop;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.snmp4j.agent.mo.util.VariableProvider;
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

/**
 * {@code PropertyMOInput} parses the value strings of {@code snmp4j.agent.cfg.*} properties into
 * {@link Variable} values. A value starts with its syntax in braces: {@code {i}} Integer32,
 * {@code {u}} UnsignedInteger32, {@code {c}} Counter32, {@code {g}} Gauge32, {@code {t}} TimeTicks,
 * {@code {s}} OctetString from text, {@code {x}} OctetString from hex ({@code 0a:0b:0c}),
 * {@code {o}} OID, {@code {a}} IpAddress, {@code {n}} Null and {@code {$name}} a reference to a
 * named value. A value without braces is read as the requested class.
 */
public class PropertyMOInput {

    private final VariableProvider variableProvider;
    private final Map<String, OctetString> randomValues = new HashMap<>();

    /**
     * @param properties the {@code snmp4j.agent.cfg.*} properties; their keys are read by the caller.
     * @param variableProvider resolves {@code {$name}} references without a random value.
     */
    public PropertyMOInput(Properties properties, VariableProvider variableProvider) {
        this.variableProvider = variableProvider;
    }

    /**
     * Sets the value a {@code {$name}} reference resolves to, ahead of the variable provider.
     * @param name the name of the random value
     * @param value the random value to set
     */
    public void setRandomValue(String name, OctetString value) {
        randomValues.put(name, value);
    }

    /**
     * Creates a variable from a property value string.
     * @param value the value string, for example {@code {i}42} or {@code public}.
     * @param variableClass the class the result must have; {@link Variable} accepts any.
     * @return the variable, or {@code null} if the value cannot be parsed as an instance of
     *    {@code variableClass}.
     */
    public Variable createVariableFromString(String value, Class<? extends Variable> variableClass) {
        if (value == null) {
            return null;
        }
        Variable variable;
        try {
            int end = value.indexOf('}');
            if (value.startsWith("{") && end > 0) {
                variable = createVariable(value.substring(1, end), value.substring(end + 1));
            } else if (variableClass == OID.class) {
                variable = new OID(value.trim());
            } else {
                variable = new OctetString(value);
            }
        } catch (RuntimeException e) {
            // unparsable numbers, OIDs, addresses and hex strings
            return null;
        }
        return variableClass.isInstance(variable) ? variable : null;
    }

    private Variable createVariable(String syntax, String text) {
        if (syntax.startsWith("$")) {
            String name = syntax.substring(1);
            OctetString randomValue = randomValues.get(name);
            return randomValue != null ? randomValue : variableProvider.getVariable(name);
        }
        switch (syntax) {
            case "i":
                return new Integer32(Integer.parseInt(text.trim()));
            case "u":
                return new UnsignedInteger32(Long.parseLong(text.trim()));
            case "c":
                return new Counter32(Long.parseLong(text.trim()));
            case "g":
                return new Gauge32(Long.parseLong(text.trim()));
            case "t":
                return new TimeTicks(Long.parseLong(text.trim()));
            case "s":
                return new OctetString(text);
            case "x":
                return OctetString.fromHexString(text.trim());
            case "o":
                return new OID(text.trim());
            case "a":
                return new IpAddress(text.trim());
            case "n":
                return new Null();
            default:
                return null;
        }
    }
}
