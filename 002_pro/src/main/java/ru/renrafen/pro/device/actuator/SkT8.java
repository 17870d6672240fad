/*
 * Maps this device type's three signal command names to integer codes 9 to 11 and back for the
 * inherited Complex logic; the applied state also names them by the T1 codes 3, 5 and 6.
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
        // The applied state is decoded to the codes of the same colours of T1 (3, 5, 6), so these
        // name a colour too; any other code throws DeviceException.
        switch (commandCode) {
            case 9:
            case 3:
                return "Green";
            case 10:
            case 5:
                return "Black";
            case 11:
            case 6:
                return "Red";
            default:
                throw new DeviceException("Не удалось определить команду для устройства по коду: " + commandCode);
        }
    }

}
