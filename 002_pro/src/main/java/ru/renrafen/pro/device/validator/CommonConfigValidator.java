/*
 * Base check that the other device validators extend: it rejects a config whose IP is null or
 * blank, or whose port is 0, by throwing DeviceException.
 */
package ru.renrafen.pro.device.validator;

import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.utils.DevicesConfig;

public class CommonConfigValidator {
    public void validate(DevicesConfig.Device config) {
        if (config.getIp() == null || config.getIp().isBlank()) {
            throw new DeviceException("IP адрес не указан");
        }

        if (config.getPort() == 0) {
            throw new DeviceException("Порт не указан");
        }
    }
}
