/*
 * Checks a device config for actuator use. After the common IP and port checks, it also requires
 * extra settings and, inside them, a non-null complex devices section.
 */
package ru.renrafen.pro.device.validator;

import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.utils.DevicesConfig;

public class ActuatorConfigValidator extends CommonConfigValidator {
    @Override
    public void validate(DevicesConfig.Device config) {
        super.validate(config);
        if (config.getExtraConfig() == null) {
            throw new DeviceException("Не указаны экстра настройки");
        }
        if (config.getExtraConfig().getComplexDevices() == null) {
            throw new DeviceException("Не указаны настройки исполнительных устройств");
        }
    }
}
