/*
 * Base for SNMP-driven complex devices whose state is a single numeric command code. Reads of
 * state and applied state fetch the code from the client. They then replace currentState with a
 * map from deviceStatus to the name given by the subclass's convertToCommandName.
 * executeNewCommand goes the other way: it takes the name from the message details and converts it
 * to a code for the client. compareState applies the same code-to-name mapping to the state, so a
 * command and a state match when they name the same command.
 */
package ru.renrafen.pro.device.actuator;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renrafen.pro.device.DeviceActuator;
import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.Message;

/**
 * Обобщённый класс для комплексных устройств (изделий), управляемых командами через {@link SnmpClient}.
 */
public abstract class Complex extends DeviceActuator {

    private static final Logger log = LoggerFactory.getLogger(Complex.class);

    /**
     * Конструктор класса сохраняет полученную конфигурацию устройства и клиента.
     */
    protected Complex(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler,
                      SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

    /**
     * Выполняет heartbeat check изделия.
     */
    @Override
    public void heartbeat() {
        String singleUNumber = getSingleUNumber();
        client.complexHeartbeat(singleUNumber);
    }

    /**
     * Запрашивает техническое состояние изделия у клиента.
     */
    @Override
    protected StateResponse getTechnicalState() {
        String uNumber = getSingleUNumber();
        StateResponse state = client.getComplexTechnicalState(uNumber);
        return state;
    }

    /**
     * Запрашивает состояние изделия и записывает имя текущей команды в поле состояния.
     */
    @Override
    protected StateResponse getState() {
        String uNumber = getSingleUNumber();
        StateResponse state = client.getComplexState(uNumber);
        // The code is turned into a name by the subclass; in DoubleBarrier a null code throws
        // NullPointerException and an unknown one throws DeviceException, aborting the whole read.
        Integer commandCode = state.getCommandCode();
        String commandName = convertToCommandName(commandCode);
        // Map.of rejects null values, so the subclass must return a non-null name. Whatever
        // currentState the client set is overwritten.
        state.setCurrentState(Map.of("deviceStatus", commandName));
        return state;
    }

    /**
     * Запрос информации о примененном состоянии изделия УТПИ.
     *
     * @return Объект с информацией о примененном состоянии изделия УТПИ.
     */
    @Override
    protected StateResponse getAppliedState() {
        String uNumber = getSingleUNumber();
        // This applies the same code-to-name mapping as getState, but to the applied-state
        // request.
        StateResponse state = client.getComplexAppliedState(uNumber);
        Integer commandCode = state.getCommandCode();
        String commandName = convertToCommandName(commandCode);
        state.setCurrentState(Map.of("deviceStatus", commandName));
        return state;
    }

    /**
     * Получает имя команды из переданных деталей.
     *
     * @param command сообщение для отправки устройству.
     * @return Имя команды
     */
    protected String extractCommandName(Message command) {
        // The cast is unchecked: non-Map details fail here with ClassCastException. A non-String
        // value fails on return, and a missing key yields null.
        Map<String, String> details = (Map<String, String>) command.getDetails();
        return details.get("deviceStatus");
    }

    /**
     * <p>Выполняет команду на изделии, конвертируя имя команды в её код.</p>
     */
    @Override
    protected void executeNewCommand(Message command) {
        String uNumber = getSingleUNumber();
        String commandName = extractCommandName(command);
        // For example, in DoubleBarrier, details with deviceStatus "Close" give code 2, which is
        // sent as executeCommand(uNumber, 2).
        Integer commandCode = convertToCommandCode(commandName);
        client.executeCommand(uNumber, commandCode);
    }

    /**
     * <p>Сравнивает имя команды из сообщения с именем, полученным из кода команды в состоянии.</p>
     */
    @Override
    protected boolean compareState(Message command, StateResponse state) {
        Integer commandCode = state.getCommandCode();
        // In DoubleBarrier, state code 1 maps to "Open", so a command whose deviceStatus is "Open"
        // compares as true.
        String currentCommandName = convertToCommandName(commandCode);
        String actualCommandName = extractCommandName(command);
        // equals is called on the name from the message, so a message without deviceStatus throws
        // NullPointerException here.
        return actualCommandName.equals(currentCommandName);
    }

    /**
     * Конвертирует имя команды в код команды.
     *
     * @param commandName Имя команды
     * @return код команды для платы.
     */
    protected abstract Integer convertToCommandCode(String commandName);

    /**
     * Конвертирует код команды в её имя.
     *
     * @param commandCode код команды
     * @return Имя команды.
     */
    protected abstract String convertToCommandName(Integer commandCode);

}
