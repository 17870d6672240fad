/*
 * Maps this device type's three signal command names to integer codes 9 to 11 and back for the
 * inherited Complex logic; both switches must list the same pairs.
 */
package ru.renrafen.pro.device.actuator;

import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;

public class SkT8 extends Complex {

    public SkT8(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler, SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

    @Override
    protected Integer convertToCommandCode(String commandName) {
        // Matching is exact and case-sensitive, so "green" or a name this type lacks, such as
        // "Yellow", throws DeviceException.
        switch (commandName) {
            case "Green":
                return 9;
            case "Black":
                return 10;
            case "Red":
                return 11;
            default:
                throw new DeviceException("Не удалось определить команду для устройства по наименованию: " + commandName);
        }
    }

    @Override
    protected String convertToCommandName(Integer commandCode) {
        // Any code outside 9 to 11 throws DeviceException, including code 3 from another type.
        switch (commandCode) {
            case 9:
                return "Green";
            case 10:
                return "Black";
            case 11:
                return "Red";
            default:
                throw new DeviceException("Не удалось определить команду для устройства по коду: " + commandCode);
        }
    }

}
