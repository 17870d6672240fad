/*
 * Supplies the two-command name/code mapping for a double barrier, so the inherited Complex logic
 * can send, read and compare open and close states.
 */
package ru.renrafen.pro.device.actuator;

import static ru.renrafen.pro.device.actuator.snmp.SnmpClientConstants.*;

import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;

/**
 * Класс для двойного шлагбаума, который может выполнить команды открыть или закрыть барьеры.
 */
public class DoubleBarrier extends Complex {

    public DoubleBarrier(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler,
                         SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

    /**
     * <p>Конвертирует имя команды двойного шлагбаума в её код: "Open" — 1, "Close" — 2.</p>
     *
     * @param commandName Имя команды
     * @return код команды
     */
    @Override
    protected Integer convertToCommandCode(String commandName) {
        // The switch is case-sensitive, and a null name throws NullPointerException. Any name
        // other than exactly "Open" or "Close" becomes a DeviceException.
        switch (commandName) {
            case COMMAND_NAME_W_OPEN:
                return COMMAND_CODE_W_OPEN;
            case COMMAND_NAME_W_CLOSE:
                return COMMAND_CODE_W_CLOSE;
            default:
                throw new DeviceException(
                        "Не удалось определить команду для устройства по наименованию: " + commandName);
        }
    }

    /**
     * <p>Конвертирует код команды двойного шлагбаума в её имя: 1 — "Open", 2 — "Close".</p>
     *
     * @param commandCode код команды
     * @return Имя команды.
     */
    @Override
    protected String convertToCommandName(Integer commandCode) {
        // Unboxing a null code in the switch throws NullPointerException. Codes other than 1 and 2
        // throw DeviceException, so this mapping is the exact inverse of convertToCommandCode.
        switch (commandCode) {
            case COMMAND_CODE_W_OPEN:
                return COMMAND_NAME_W_OPEN;
            case COMMAND_CODE_W_CLOSE:
                return COMMAND_NAME_W_CLOSE;
            default:
                throw new DeviceException(
                        "Не удалось определить команду для устройства по коду: " + commandCode);
        }
    }

}
