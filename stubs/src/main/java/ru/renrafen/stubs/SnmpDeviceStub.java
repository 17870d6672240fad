/*
 * Stand-in, not a device: plays the SNMP devices that 002_pro drives, the eq integration agent
 * (its eq, modbus and vsi tables) and the Cube cabinet controller. It is a plain SNMP v2c agent
 * that keeps one value per OID: a SET stores each value under its OID, a GET answers the stored
 * value or noSuchInstance. Values are seeded from a file of "OID TYPE VALUE" lines (types as
 * snmpset's: i, u, c, t, a, o, s, x) and changed later with a SET, so that a person or a test plays
 * the hardware: writes the applied state after a command, the cabinet's sensors, a local-control
 * mode.
 *
 * Usage: SnmpDeviceStub <host/port> [seed file]
 */
package ru.renrafen.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpDeviceStub implements CommandResponder, Closeable {

    private final Map<OID, Variable> values = new ConcurrentHashMap<>();
    /** Every request received, oldest first. */
    public final List<PDU> requests = new CopyOnWriteArrayList<>();
    private final Snmp snmp;

    public SnmpDeviceStub(String address) throws IOException {
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(address)));
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    public static void main(String[] args) throws Exception {
        SnmpDeviceStub stub = new SnmpDeviceStub(args[0]);
        if (args.length > 1) {
            stub.seed(Path.of(args[1]));
        }
        System.out.println("SNMP device stand-in on " + args[0]);
        new CountDownLatch(1).await();
    }

    /** Stores the values of a file of "OID TYPE VALUE" lines; blank lines and # comments are skipped. */
    public void seed(Path file) throws IOException {
        for (String line : Files.readAllLines(file)) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length == 3 && !parts[0].startsWith("#")) {
                set(parts[0], parts[1].charAt(0), parts[2]);
            }
        }
    }

    public void set(String oid, char type, String value) {
        values.put(new OID(oid), parse(type, value));
    }

    public Variable get(String oid) {
        return values.get(new OID(oid));
    }

    private static Variable parse(char type, String value) {
        switch (type) {
            case 'i': return new Integer32(Integer.parseInt(value));
            case 'u': return new Gauge32(Long.parseLong(value));
            case 'c': return new Counter32(Long.parseLong(value));
            case 't': return new TimeTicks(Long.parseLong(value));
            case 'a': return new IpAddress(value);
            case 'o': return new OID(value);
            case 's': return new OctetString(value);
            case 'x': return OctetString.fromHexStringPairs(value.replaceAll("[:\\s]", ""));
            default: throw new IllegalArgumentException("Unknown type " + type);
        }
    }

    @Override
    public void processPdu(CommandResponderEvent event) {
        PDU request = event.getPDU();
        if (request == null || (request.getType() != PDU.GET && request.getType() != PDU.SET)) {
            return;
        }
        requests.add(request);
        PDU response = new PDU();
        response.setType(PDU.RESPONSE);
        response.setRequestID(request.getRequestID());
        for (VariableBinding vb : request.getVariableBindings()) {
            if (request.getType() == PDU.SET) {
                values.put(vb.getOid(), vb.getVariable());
                response.add(vb);
            } else {
                Variable value = values.get(vb.getOid());
                response.add(new VariableBinding(vb.getOid(), value != null ? value : Null.noSuchInstance));
            }
        }
        System.out.println(PDU.getTypeString(request.getType()) + " " + response.getVariableBindings());
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
            event.setProcessed(true);
        } catch (Exception e) {
            System.err.println("No response sent: " + e);
        }
    }

    @Override
    public void close() throws IOException {
        snmp.close();
    }
}
