/*
 * Maps this device type's three signal command names to integer codes 9 to 11 and back for the
 * inherited Complex logic; the applied state also names them by the T1 codes 3, 5 and 6.
 */
package ru.renrafen.pro.device.actuator;

import static ru.renrafen.pro.device.actuator.snmp.SnmpClientConstants.*;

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
            case COMMAND_NAME_T8_GREEN:
                return COMMAND_CODE_T8_GREEN;
            case COMMAND_NAME_T8_BLACK:
                return COMMAND_CODE_T8_BLACK;
            case COMMAND_NAME_T8_RED:
                return COMMAND_CODE_T8_RED;
            default:
                throw new DeviceException("Не удалось определить команду для устройства по наименованию: " + commandName);
        }
    }

    @Override
    protected String convertToCommandName(Integer commandCode) {
        // The applied state is decoded to the codes of the same colours of T1 (3, 5, 6), so these
        // name a colour too; any other code throws DeviceException.
        switch (commandCode) {
            case COMMAND_CODE_T8_GREEN:
            case COMMAND_CODE_T1_GREEN:
                return COMMAND_NAME_T8_GREEN;
            case COMMAND_CODE_T8_BLACK:
            case COMMAND_CODE_T1_BLACK:
                return COMMAND_NAME_T8_BLACK;
            case COMMAND_CODE_T8_RED:
            case COMMAND_CODE_T1_RED:
                return COMMAND_NAME_T8_RED;
            default:
                throw new DeviceException("Не удалось определить команду для устройства по коду: " + commandCode);
        }
    }

}
