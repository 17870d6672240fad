/*
 * Checks the messages with which three config validators reject a device parsed from JSON. The
 * common validator wants an IP and a port. The extra validator also wants an extraConfig with a
 * login and a password. The actuator validator rejects, each with its own message, a device
 * without a port and an extraConfig without complexDevices.
 */
package ru.renrafen.pro.device.validator;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.utils.DevicesConfig;

class ConfigValidatorsTest {

    /**
     * Parses with a fresh ObjectMapper, so fields left out of the JSON keep whatever the Device
     * class gives them, which the "not specified" cases rely on.
     */
    private static DevicesConfig.Device device(String json) throws Exception {
        return new ObjectMapper().readValue(json, DevicesConfig.Device.class);
    }

    /**
     * Returns the message of the DeviceException thrown by validate; the test fails if nothing is
     * thrown or the exception is of another type.
     */
    private static String rejection(CommonConfigValidator validator, String json) throws Exception {
        DevicesConfig.Device device = device(json);
        return assertThrows(DeviceException.class, () -> validator.validate(device)).getMessage();
    }

    @Test
    void eachValidatorRequiresWhatItsDevicesUse() throws Exception {
        CommonConfigValidator common = new CommonConfigValidator();
        // An IP of a single space is rejected like a missing one, so blank counts as absent.
        assertEquals("IP адрес не указан", rejection(common, "{\"ip\":\" \",\"port\":161}"));
        assertEquals("Порт не указан", rejection(common, "{\"ip\":\"127.0.0.1\"}"));

        ExtraConfigValidator extra = new ExtraConfigValidator();
        assertEquals("Не указаны экстра настройки", rejection(extra, "{\"ip\":\"127.0.0.1\",\"port\":80}"));
        assertEquals("Логин не указан", rejection(extra, "{\"ip\":\"127.0.0.1\",\"port\":80,\"extraConfig\":{\"password\":\"p\"}}"));
        assertEquals("Пароль не указан", rejection(extra, "{\"ip\":\"127.0.0.1\",\"port\":80,\"extraConfig\":{\"login\":\"l\"}}"));
        // Empty login and password strings pass, so this validator checks only that both are
        // present.
        assertDoesNotThrow(() -> extra.validate(device("{\"ip\":\"127.0.0.1\",\"port\":80,\"extraConfig\":{\"login\":\"\",\"password\":\"\"}}")));

        ActuatorConfigValidator actuator = new ActuatorConfigValidator();
        assertEquals("Порт не указан", rejection(actuator, "{\"ip\":\"127.0.0.1\",\"extraConfig\":{\"complexDevices\":[]}}"));
        assertEquals("Не указаны настройки исполнительных устройств",
                rejection(actuator, "{\"ip\":\"127.0.0.1\",\"port\":1,\"extraConfig\":{}}"));
    }
}
