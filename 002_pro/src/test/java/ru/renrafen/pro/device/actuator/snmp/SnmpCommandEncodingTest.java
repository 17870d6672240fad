/*
 * Runs VsiClient and ModbusClient over real SNMP against an SnmpDeviceStub on a free local UDP
 * port, then checks the exact bytes the stub stored for each write. It also checks that a read
 * that gets no answer surfaces as ClientConnectionException, both while the stub runs and after it
 * is closed.
 */
package ru.renrafen.pro.device.actuator.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import ru.renrafen.pro.ProJobsTest;
import ru.renrafen.pro.device.ClientConnectionException;
import ru.renrafen.stubs.SnmpDeviceStub;

class SnmpCommandEncodingTest {

    @Test
    void commandsAreWrittenInTheAgentsEncodingAndASilentAgentIsAConnectionFailure() throws Exception {
        String address = "127.0.0.1/" + ProJobsTest.freePort();
        CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress(address), new OctetString("public"));
        target.setVersion(SnmpConstants.version2c);
        // A 500 ms timeout keeps the cases where no answer comes short.
        target.setTimeout(500);
        try (SnmpDeviceStub stub = new SnmpDeviceStub(address); Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            VsiClient vsi = new VsiClient(snmp, target);
            ModbusClient modbus = new ModbusClient(snmp, target);

            vsi.drawImage("11", "1766");
            // 1766 is 0x06E6 = 6 × 256 + 230, written big-endian after ff:ff:ff:03.
            assertEquals("ff:ff:ff:03:06:e6:00:00:00:00:00:00", stub.get(VsiClient.VSI_MESSAGE_ACTIVATION_CODE + "11").toString());
            vsi.drawImageString("10", "AB");
            // The string follows a seven-byte header: "AB" is 41:42.
            assertEquals("00:02:03:00:0f:00:00:41:42", stub.get(VsiClient.VSI_DEFINE_MESSAGE + "10").toString());
            vsi.drawImageString("12", "Ж\n");
            // Text goes out as UTF-8: "Ж" is d0:96, and the newline is kept as 0a.
            assertEquals("00:02:03:00:0f:00:00:d0:96:0a", stub.get(VsiClient.VSI_DEFINE_MESSAGE + "12").toString());
            modbus.sendCommand("6", 1, 3);
            assertEquals("01:00:00:00:03:01:00", stub.get(ModbusClient.MODBUS_REQUEST + "6").toString());

            // This read fails with a connection error even while the stub is running.
            assertThrows(ClientConnectionException.class, () -> vsi.getLocalControl("10"));
            stub.close();
            assertThrows(ClientConnectionException.class, () -> modbus.getAppliedState("6"));
        }
    }
}
