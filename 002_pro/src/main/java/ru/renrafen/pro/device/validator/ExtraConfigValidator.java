/*
 * Adds to the common IP and port checks by requiring extra settings that hold a login and a
 * password. Only null is rejected, so empty strings pass.
 */
package ru.renrafen.pro.device.validator;

import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.utils.DevicesConfig;

public class ExtraConfigValidator extends CommonConfigValidator {
    @Override
    public void validate(DevicesConfig.Device config) {
        super.validate(config);
        if (config.getExtraConfig() == null) {
            throw new DeviceException("Не указаны экстра настройки");
        }

        // These are the same credentials that TrafficData reads when it builds its login request.
        if (config.getExtraConfig().getLogin() == null) {
            throw new DeviceException("Логин не указан");
        }

        if (config.getExtraConfig().getPassword() == null) {
            throw new DeviceException("Пароль не указан");
        }
    }
}
