/*
 * Translates between the signal command names a Complex actuator accepts and the integer codes
 * this device type uses, in both directions. The two switches must stay mirror images, so that a
 * name turned into a code and back gives the same name.
 */
package ru.renrafen.pro.device.actuator;

import static ru.renrafen.pro.device.actuator.snmp.SnmpClientConstants.*;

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
            case COMMAND_NAME_T1_GREEN:
                return COMMAND_CODE_T1_GREEN;
            case COMMAND_NAME_T1_FLASH_YELLOW:
                return COMMAND_CODE_T1_FLASH_YELLOW;
            case COMMAND_NAME_T1_BLACK:
                return COMMAND_CODE_T1_BLACK;
            case COMMAND_NAME_T1_RED:
                return COMMAND_CODE_T1_RED;
            case COMMAND_NAME_T1_YELLOW:
                return COMMAND_CODE_T1_YELLOW;
            default:
                throw new DeviceException("Не удалось определить команду для устройства по наименованию: " + commandName);
        }
    }

    @Override
    protected String convertToCommandName(Integer commandCode) {
        // This is the inverse of the table above; for example, 6 gives "Red". A null code fails on
        // unboxing.
        switch (commandCode) {
            case COMMAND_CODE_T1_GREEN:
                return COMMAND_NAME_T1_GREEN;
            case COMMAND_CODE_T1_FLASH_YELLOW:
                return COMMAND_NAME_T1_FLASH_YELLOW;
            case COMMAND_CODE_T1_BLACK:
                return COMMAND_NAME_T1_BLACK;
            case COMMAND_CODE_T1_RED:
                return COMMAND_NAME_T1_RED;
            case COMMAND_CODE_T1_YELLOW:
                return COMMAND_NAME_T1_YELLOW;
            default:
                throw new DeviceException("Не удалось определить команду для устройства по коду: " + commandCode);
        }
    }

}
