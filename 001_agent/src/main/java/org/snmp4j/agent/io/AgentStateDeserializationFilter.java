/*
 * Decides, for each step of reading a serialized agent-state stream, whether Java deserialization
 * may continue. Every call first checks the stream-wide size limits, then judges the class being
 * read. Arrays are judged by their innermost element type. Any other class must appear exactly in
 * the allowed set.
 */
package org.snmp4j.agent.io;

import java.io.ObjectInputFilter;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.security.SecretOctetString;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.BitString;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.DtlsAddress;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.SMIAddress;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.TlsAddress;
import org.snmp4j.smi.TransportIpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

/**
 * Deserialization filter for agent state files. Restricts deserialization to an explicit allowlist
 * of known classes (Variable types, MO internals, context mappings). Limits depth, references,
 * bytes, and array sizes to guard against resource-exhaustion attacks.
 */
public final class AgentStateDeserializationFilter implements ObjectInputFilter {

    private static final LogAdapter logger = LogFactory.getLogger(AgentStateDeserializationFilter.class);

    /**
     * Objects nested deeper than this are refused; a call reporting depth 11 is rejected, while
     * depth 10 still passes.
     */
    public static final long MAX_DEPTH = 10L;
    /**
     * Applies to each array's own length, not to the total of all arrays in the stream.
     */
    public static final long MAX_ARRAY = 1_000_000L;
    /**
     * References and stream bytes are running totals for the whole stream, so a long stream of
     * small allowed objects can still fail here.
     */
    public static final long MAX_REFS = 5_000_000L;
    public static final long MAX_BYTES = 200_000_000L;

    // classes permitted for deserialization by default
    private static final Set<Class<?>> DEFAULT_ALLOWED = Set.of(
            // Agent-state serialization classes
            Context.class,
            IndexedVariables.class,
            MOInfo.class,
            Sequence.class,

            // SNMP4J SMI classes and strings
            Variable.class,
            AbstractVariable.class,
            UnsignedInteger32.class,
            OctetString.class,
            SecretOctetString.class,
            SMIAddress.class,
            IpAddress.class,
            TransportIpAddress.class,
            Integer32.class,
            Counter32.class,
            Gauge32.class,
            TimeTicks.class,
            Counter64.class,
            Opaque.class,
            BitString.class,
            OID.class,
            Null.class,
            TcpAddress.class,
            UdpAddress.class,
            TlsAddress.class,
            DtlsAddress.class,
            String.class,

            // Java built-in classes
            InetAddress.class,
            Inet4Address.class,
            Inet6Address.class
    );

    /**
     * Lookups go by exact Class equality, so a subclass of a listed class is refused unless it is
     * listed itself.
     */
    private final Set<Class<?>> allowed;


    public AgentStateDeserializationFilter() {
        this.allowed = DEFAULT_ALLOWED;
    }

    /**
     * With a null or empty collection the shared default set is reused. Otherwise the defaults and
     * extras are copied into a new read-only set, so later changes to the caller's collection have
     * no effect.
     */
    public AgentStateDeserializationFilter(Collection<Class<?>> additionalAllowed) {
        if (additionalAllowed == null || additionalAllowed.isEmpty()) {
            this.allowed = DEFAULT_ALLOWED;
        } else {
            Set<Class<?>> merged = new HashSet<>(DEFAULT_ALLOWED);
            merged.addAll(additionalAllowed);
            this.allowed = Collections.unmodifiableSet(merged);
        }
    }

    @Override
    public Status checkInput(FilterInfo filterInfo) {
        // The limits are tested before the class, so even allowed classes are refused once a limit
        // is passed. arrayLength() is negative when the call is not about an array, which is why
        // it is guarded with >= 0.
        if (filterInfo.depth() > MAX_DEPTH ||
                filterInfo.references() > MAX_REFS ||
                filterInfo.streamBytes() > MAX_BYTES ||
                (filterInfo.arrayLength() >= 0 && filterInfo.arrayLength() > MAX_ARRAY)) {
            if (logger.isDebugEnabled()) {
                logger.debug("Rejecting deserialization due to exceeded limit: " +
                        "depth=" + filterInfo.depth() + ", references=" + filterInfo.references() +
                        ", streamBytes=" + filterInfo.streamBytes() + ", arrayLength=" + filterInfo.arrayLength());
            }
            return Status.REJECTED;
        }
        Class<?> clazz = filterInfo.serialClass();
        // A call without a class is not judged here; the size limits above still applied to it.
        if (clazz == null) {
            return Status.UNDECIDED;
        }
        // Arrays never consult the allowed set. int[][] reduces to int and is allowed, and
        // Variable[] is allowed. OctetString[] and String[] are rejected even though those element
        // classes are listed.
        if (clazz.isArray()) {
            // walk to the innermost component type, so multi-dim arrays (Foo[][] has a
            // component type of Foo[]) resolve to Foo, not stopping at the outer Foo[].
            Class<?> component = clazz;
            while (component.isArray()) {
                component = component.getComponentType();
            }
            // only allow arrays of primitive types and of the Variable interface type
            if (!component.isPrimitive() && component != Variable.class) {
                logger.warn("Rejecting deserialization of disallowed array class: " + clazz.getName());
                return Status.REJECTED;
            }
            return Status.ALLOWED;
        }
        // Non-array classes not in the set fall through to rejection.
        if (allowed.contains(clazz)) {
            return Status.ALLOWED;
        }
        logger.warn("Rejecting deserialization of disallowed class: " + clazz.getName());
        return Status.REJECTED;
    }

}
