/*
 * Checks that each complex device converts its command names to codes and back. Every device is
 * built with null dependencies, since only the conversion tables are used, and an unknown name or
 * the code 0 must throw DeviceException.
 */
package ru.renrafen.pro.device.actuator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ru.renrafen.pro.device.actuator.snmp.SnmpClientConstants.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.renrafen.pro.device.DeviceException;

class ComplexCommandCodesTest {

    /**
     * Each pair is checked in both directions, with the name as the failure message.
     */
    private static void assertMapsBothWays(Complex complex, Map<String, Integer> codes) {
        codes.forEach((name, code) -> {
            assertEquals(code, complex.convertToCommandCode(name), name);
            assertEquals(name, complex.convertToCommandName(code), name);
        });
        assertThrows(DeviceException.class, () -> complex.convertToCommandCode("Unknown"));
        assertThrows(DeviceException.class, () -> complex.convertToCommandName(0));
    }

    @Test
    void eachDeviceMapsItsCommandNamesToItsCodes() {
        assertMapsBothWays(new DoubleBarrier(null, null, null, null),
                Map.of(COMMAND_NAME_W_OPEN, COMMAND_CODE_W_OPEN, COMMAND_NAME_W_CLOSE, COMMAND_CODE_W_CLOSE));
        assertMapsBothWays(new SkT1(null, null, null, null), Map.of(
                COMMAND_NAME_T1_GREEN, COMMAND_CODE_T1_GREEN, COMMAND_NAME_T1_FLASH_YELLOW, COMMAND_CODE_T1_FLASH_YELLOW,
                COMMAND_NAME_T1_BLACK, COMMAND_CODE_T1_BLACK, COMMAND_NAME_T1_RED, COMMAND_CODE_T1_RED,
                COMMAND_NAME_T1_YELLOW, COMMAND_CODE_T1_YELLOW));
        assertMapsBothWays(new SkT8(null, null, null, null), Map.of(COMMAND_NAME_T8_GREEN, COMMAND_CODE_T8_GREEN,
                COMMAND_NAME_T8_BLACK, COMMAND_CODE_T8_BLACK, COMMAND_NAME_T8_RED, COMMAND_CODE_T8_RED));
        assertMapsBothWays(new TrafficLightBarrier(null, null, null, null), Map.of(
                COMMAND_NAME_W_T_RED_OPEN, COMMAND_CODE_W_T_RED_OPEN, COMMAND_NAME_W_T_GREEN_OPEN, COMMAND_CODE_W_T_GREEN_OPEN,
                COMMAND_NAME_W_T_FLASH_YELLOW_OPEN, COMMAND_CODE_W_T_FLASH_YELLOW_OPEN,
                COMMAND_NAME_W_T_BLACK_OPEN, COMMAND_CODE_W_T_BLACK_OPEN, COMMAND_NAME_W_T_RED_CLOSE, COMMAND_CODE_W_T_RED_CLOSE,
                COMMAND_NAME_W_T_YELLOW_OPEN, COMMAND_CODE_W_T_YELLOW_OPEN,
                COMMAND_NAME_W_T_RED_YELLOW_OPEN, COMMAND_CODE_W_T_RED_YELLOW_OPEN));
    }

    @Test
    void skT8NamesTheStateCodesOfItsColours() {
        // SkT8 also names the T1 state codes of green, black and red, but the T1 yellow code is
        // not one of its names and throws.
        SkT8 skT8 = new SkT8(null, null, null, null);

        assertEquals("Green", skT8.convertToCommandName(COMMAND_CODE_T1_GREEN));
        assertEquals("Black", skT8.convertToCommandName(COMMAND_CODE_T1_BLACK));
        assertEquals("Red", skT8.convertToCommandName(COMMAND_CODE_T1_RED));
        assertThrows(DeviceException.class, () -> skT8.convertToCommandName(COMMAND_CODE_T1_YELLOW));
    }
}
