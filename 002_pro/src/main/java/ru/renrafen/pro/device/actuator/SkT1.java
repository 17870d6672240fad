/*
 * Translates between the signal command names a Complex actuator accepts and the integer codes
 * this device type uses, in both directions. The two switches must stay mirror images, so that a
 * name turned into a code and back gives the same name.
 */
package ru.renrafen.pro.device.actuator;

import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;

public class SkT1 extends Complex {

    public SkT1(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler, SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

    @Override
    protected Integer convertToCommandCode(String commandName) {
        // Codes run from 3 to 7. A null name makes the String switch throw NullPointerException
        // before any case is tried, and any unlisted name throws DeviceException.
        switch (commandName) {
            case "Green":
                return 3;
            case "FlashYellow":
                return 4;
            case "Black":
                return 5;
            case "Red":
                return 6;
            case "Yellow":
                return 7;
            default:
                throw new DeviceException("Не удалось определить команду для устройства по наименованию: " + commandName);
        }
    }

    @Override
    protected String convertToCommandName(Integer commandCode) {
        // This is the inverse of the table above; for example, 6 gives "Red". A null code fails on
        // unboxing.
        switch (commandCode) {
            case 3:
                return "Green";
            case 4:
                return "FlashYellow";
            case 5:
                return "Black";
            case 6:
                return "Red";
            case 7:
                return "Yellow";
            default:
                throw new DeviceException("Не удалось определить команду для устройства по коду: " + commandCode);
        }
    }

}
