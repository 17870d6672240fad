/*
 * Converts this device type's seven command names to integer codes 12 to 18 and back for the
 * inherited Complex logic. The two switches must list the same pairs, so that a name turned into a
 * code and back stays unchanged.
 */
package ru.renrafen.pro.device.actuator;

import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;

public class TrafficLightBarrier extends Complex {

    public TrafficLightBarrier(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler, SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

    @Override
    protected Integer convertToCommandCode(String commandName) {
        // Matching is exact and case-sensitive. A name that is valid for other types, such as
        // "Red", throws DeviceException here, and a null name throws NullPointerException.
        switch (commandName) {
            case "RedOpen":
                return 12;
            case "GreenOpen":
                return 13;
            case "FlashYellowOpen":
                return 14;
            case "BlackOpen":
                return 15;
            case "RedClose":
                return 16;
            case "YellowOpen":
                return 17;
            case "RedYellowOpen":
                return 18;
            default:
                throw new DeviceException("Не удалось определить команду для устройства по наименованию: " + commandName);
        }
    }

    @Override
    protected String convertToCommandName(Integer commandCode) {
        // This is the inverse lookup; for example, 16 gives "RedClose". Codes 3 to 11 from the
        // other types fall to the default and throw.
        switch (commandCode) {
            case 12:
                return "RedOpen";
            case 13:
                return "GreenOpen";
            case 14:
                return "FlashYellowOpen";
            case 15:
                return "BlackOpen";
            case 16:
                return "RedClose";
            case 17:
                return "YellowOpen";
            case 18:
                return "RedYellowOpen";
            default:
                throw new DeviceException("Не удалось определить команду для устройства по коду: " + commandCode);
        }
    }

}
