/*
 * Tests how ProSnmpClient decodes the PDUs that its mocked Modbus and VSI clients return. The
 * complex state becomes a command code built from state bits under a mask, board and image states
 * become a memory type, activation index and text, and the control mode becomes a local-control
 * flag. Each test stubs one read with a PDU bound to the expected OID and then calls the matching
 * ProSnmpClient method.
 */
package ru.renrafen.pro.device.actuator.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.snmp4j.PDU;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

import ru.renrafen.pro.device.ClientException;
import ru.renrafen.pro.device.StateResponse;

class ProSnmpClientTest {

    private final ModbusClient modbus = mock(ModbusClient.class);
    private final VsiClient vsi = mock(VsiClient.class);
    private final ProSnmpClient client = new ProSnmpClient(mock(EqClient.class), modbus, vsi);

    private static PDU pdu(String oid, Variable value) {
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(oid), value));
        return pdu;
    }

    /**
     * Builds the state payload as hex: 00000001, a zero word, the value and the mask as eight hex
     * digits each, then a closing 00 byte, bound to MODBUS_STATE plus the device id.
     */
    private Integer stateCode(int value, int mask) {
        String hex = String.format("00000001" + "00000000" + "%08X%08X" + "00", value, mask);
        when(modbus.getAppliedState("6")).thenReturn(pdu(ModbusClient.MODBUS_STATE + "6", OctetString.fromHexStringPairs(hex)));
        return client.getComplexAppliedState("6").getCommandCode();
    }

    @Test
    void complexStateBitsUnderTheMaskGiveTheCommandCode() {
        Map<Integer, Integer> codes = Map.of(0x50, 3, 0x10, 3, 0, 5, 1, 6, 0x2000, 1, 0x20000, 2, 0x20001, 16, 0x2010, 13, 0xAA00, 14);
        // With a full mask every bit counts, so each bit pattern maps to exactly one code, and the
        // hex form labels any failure.
        codes.forEach((bits, code) -> assertEquals(code, stateCode(bits, 0xFFFFFFFF), Integer.toHexString(bits)));
        // The mask 0x0000FFFF drops the high FFFF, so only 0x50 remains, which gives 3.
        assertEquals(3, stateCode(0xFFFF0050, 0x0000FFFF));
        // 0x7 matches no known pattern, so the client throws.
        assertThrows(ClientException.class, () -> stateCode(0x7, 0xFFFFFFFF));
    }

    @Test
    void boardMessageCodeDefineMessageAndControlModeAreDecoded() {
        // Bytes 03 01 05 give memory type 3, and the next two bytes 0x0105 give activation index
        // 261.
        when(vsi.getBoardAppliedState("11")).thenReturn(pdu(VsiClient.VSI_MESSAGE_CODE + "11", OctetString.fromHexStringPairs("030105")));
        StateResponse applied = client.getBoardAppliedState("11");
        assertEquals("3", applied.getMemoryType());
        assertEquals("261", applied.getActivationIndex());

        byte[] text = "Въезд закрыт".getBytes(StandardCharsets.UTF_8);
        // The text follows seven leading zero bytes and is read back as UTF-8.
        byte[] define = new byte[7 + text.length];
        System.arraycopy(text, 0, define, 7, text.length);
        when(vsi.getImageAppliedState("10")).thenReturn(pdu(VsiClient.VSI_DEFINE_MESSAGE + "10", new OctetString(define)));
        assertEquals("Въезд закрыт", client.getImageAppliedState("10").getActivationString());

        when(vsi.getLocalControl("10")).thenReturn(pdu(VsiClient.VSI_CONTROL_MODE + "10", new Integer32(2)));
        // Control mode 2 reads as local control 1; through the technical-state read, mode 1 reads
        // as 0.
        assertEquals(1, client.getLocalControl("10").getLocalControl());
        when(vsi.getTechnicalState("10")).thenReturn(pdu(VsiClient.VSI_CONTROL_MODE + "10", new Integer32(1)));
        assertEquals(0, client.getBoardTechnicalState("10").getLocalControl());
    }
}
