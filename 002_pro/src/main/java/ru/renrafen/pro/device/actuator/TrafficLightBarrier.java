/*
 * Converts this device type's seven command names to integer codes 12 to 18 and back for the
 * inherited Complex logic. The two switches must list the same pairs, so that a name turned into a
 * code and back stays unchanged.
 */
package ru.renrafen.pro.device.actuator;

import static ru.renrafen.pro.device.actuator.snmp.SnmpClientConstants.*;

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
            case COMMAND_NAME_W_T_RED_OPEN:
                return COMMAND_CODE_W_T_RED_OPEN;
            case COMMAND_NAME_W_T_GREEN_OPEN:
                return COMMAND_CODE_W_T_GREEN_OPEN;
            case COMMAND_NAME_W_T_FLASH_YELLOW_OPEN:
                return COMMAND_CODE_W_T_FLASH_YELLOW_OPEN;
            case COMMAND_NAME_W_T_BLACK_OPEN:
                return COMMAND_CODE_W_T_BLACK_OPEN;
            case COMMAND_NAME_W_T_RED_CLOSE:
                return COMMAND_CODE_W_T_RED_CLOSE;
            case COMMAND_NAME_W_T_YELLOW_OPEN:
                return COMMAND_CODE_W_T_YELLOW_OPEN;
            case COMMAND_NAME_W_T_RED_YELLOW_OPEN:
                return COMMAND_CODE_W_T_RED_YELLOW_OPEN;
            default:
                throw new DeviceException("Не удалось определить команду для устройства по наименованию: " + commandName);
        }
    }

    @Override
    protected String convertToCommandName(Integer commandCode) {
        // This is the inverse lookup; for example, 16 gives "RedClose". Codes 3 to 11 from the
        // other types fall to the default and throw.
        switch (commandCode) {
            case COMMAND_CODE_W_T_RED_OPEN:
                return COMMAND_NAME_W_T_RED_OPEN;
            case COMMAND_CODE_W_T_GREEN_OPEN:
                return COMMAND_NAME_W_T_GREEN_OPEN;
            case COMMAND_CODE_W_T_FLASH_YELLOW_OPEN:
                return COMMAND_NAME_W_T_FLASH_YELLOW_OPEN;
            case COMMAND_CODE_W_T_BLACK_OPEN:
                return COMMAND_NAME_W_T_BLACK_OPEN;
            case COMMAND_CODE_W_T_RED_CLOSE:
                return COMMAND_NAME_W_T_RED_CLOSE;
            case COMMAND_CODE_W_T_YELLOW_OPEN:
                return COMMAND_NAME_W_T_YELLOW_OPEN;
            case COMMAND_CODE_W_T_RED_YELLOW_OPEN:
                return COMMAND_NAME_W_T_RED_YELLOW_OPEN;
            default:
                throw new DeviceException("Не удалось определить команду для устройства по коду: " + commandCode);
        }
    }

}
