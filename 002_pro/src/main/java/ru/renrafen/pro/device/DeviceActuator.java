/*
 * Runs commands on devices reached through an SnmpClient and checks whether each one took effect.
 * executeCommand compares the command with the applied state from the subclass. If the target is
 * already reached, it answers success at once. Otherwise it cancels any running command with an
 * error response, starts the new one, and schedules repeated polls. Each poll answers success when
 * compareState matches, or an error once the response timeout passes. currentCommand, the start
 * time and the pending task are shared between the caller's thread and scheduled polls, and
 * clearCurrentCommand resets all of them.
 */
package ru.renrafen.pro.device;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.Message;
import ru.renrafen.utils.DevicesConfig;

/**
 * Базовый класс для сервисов драйверов устройств имеющих управление со стороны ПО
 */
public abstract class DeviceActuator extends DeviceReader<SnmpClient> {

    private static final Logger log = LoggerFactory.getLogger(DeviceActuator.class);
    /**
     * This lock serializes only command handling; start, reset and shutdown in the base class use
     * that class's own separate lock.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * A non-null value means a command is awaiting confirmation; every completion path sets it
     * back to null through clearCurrentCommand.
     */
    protected Message currentCommand;
    protected AtomicInteger count = new AtomicInteger(0);
    protected ScheduledFuture<?> receiveResponseTask;
    /**
     * Set at the first poll of a command and kept across re-polls, so the timeout counts from the
     * start of waiting, not from the latest poll.
     */
    protected LocalDateTime receiveResponseTimeScheduleTime;

    protected DeviceActuator(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler, SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

    @Override
    protected void initSettings() {
        // варианты инициализации настроек для устройств

    }

    /**
     * Resets every unit listed in the extra config's complex devices, in list order.
     */
    @Override
    protected void resetSettings() {
        // сброс настроек для устройств

        List<String> uNumbers = getUNumbers();

        for(String uNumber : uNumbers) {
            client.reset(uNumber);
        }
    }

    protected List<String> getUNumbers() {
        List<DevicesConfig.ComplexDevice> complexDevices = config.getExtraConfig().getComplexDevices();
        return complexDevices.stream().map(DevicesConfig.ComplexDevice::getUNumber).collect(Collectors.toList());
    }

    /**
     * Returns the first configured unit; an empty complex-device list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    protected String getSingleUNumber() {
        List<String> uNumbers = getUNumbers();
        return uNumbers.get(0);
    }

    @Override
    protected void shutdownConnection() {
        client.close();
    }

    public void executeCommand(Message command) {
        lock.lock();

        log.debug("Type={}, deviceCoreId={}. Выполнение команды: {}", config.getDeviceType(), config.getDeviceCoreId(), command);
        // Stays null if reading the applied state fails, so the error response then carries no
        // state.
        Object currentState = null;
        try {
            // получение текущего состояния, с его помощью проверяем, на возможность выполнения команды
            StateResponse state = getAppliedState();
            currentState = state.getCurrentState();

            // A command without a requestId acts as a state refresh: the fixed label replaces the
            // request id and the current state is returned, but only while no command is pending.
            if (command.getRequestId() == null) {
                if (currentCommand == null) {
                    // если текущей команды нет, то надо обновить состояние для актуального ответа
                    sendSuccessCommandResponse("Без команды", currentState);
                }
                // если текущая команда есть, запрос без requestId ничего не делает
                return;
            }

            // Relies on Message.equals, so a resent copy of the running command neither restarts
            // it nor resets its timeout.
            if (currentCommand != null && currentCommand.equals(command)) {
                // защита от повторяющихся команд
                log.debug("Команда проигнорирована, т.к. аналогична выполняющейся: {}", command);
                return;
            }

            if (!compareState(command, state)) {

                // Order matters: the old command gets its error response and its timer is cleared
                // before currentCommand is replaced. The new command therefore starts with a fresh
                // start time and its own poll task.
                dropCurrentCommand();
                currentCommand = command;
                executeNewCommand(command);
                scheduleReceiveResponse();
                // ответ на команду и ошибки будут отправлены после завершения команды
            } else {
                // команда проигнорирована и считается успешной
                log.debug("Команда проигнорирована, целевое состояние уже достигнуто: " + state.getCurrentState());
                sendSuccessCommandResponse(command.getRequestId(), currentState);
            }

        } catch (Exception e) {
            // если команда не выполнена, то ошибка команды
            log.error("Type={}, deviceCoreId={}. Выполнение команды прервано: {}", config.getDeviceType(), config.getDeviceCoreId(), e.getMessage(), e);

            // Also reached when executeNewCommand throws after currentCommand was set, so the
            // failed command is cleared and does not block later ones; a command still awaiting
            // confirmation when reading the state failed stays pending.
            sendErrorCommandResponse(command.getRequestId(), e.getMessage(), currentState);
            if (currentCommand == command) {
                clearCurrentCommand();
            }
        } finally {
            lock.unlock();
        }
    }

    protected abstract StateResponse getAppliedState();

    private void dropCurrentCommand() {
        try {
            if (currentCommand != null) {
                // отменить выполнение текущей команды
                log.debug("Type={}, deviceCoreId={}. Текущая команда прервана: {}", config.getDeviceType(), config.getDeviceCoreId(), currentCommand);
                sendErrorCommandResponse(currentCommand.getRequestId(), "Получена новая команда, текущая команда прервана: " + currentCommand.getDetails());
                clearCurrentCommand();
            }
        } catch (Exception e) {
            log.error("Type={}, deviceCoreId={}. Ошибка во время сброса текущей команды: {}", config.getDeviceType(), config.getDeviceCoreId(), currentCommand);

            // Clears even when the error response could not be sent, so a new command can always
            // take over.
            clearCurrentCommand();
        }
    }

    protected abstract void executeNewCommand(Message command);

    private void scheduleReceiveResponse() {
        // отсчёт таймаута ведётся от начала ожидания результата команды
        if (receiveResponseTimeScheduleTime == null) {
            receiveResponseTimeScheduleTime = LocalDateTime.now();
        }

        Message command = currentCommand;
        receiveResponseTask = scheduler.addDelayedTask(() -> {
            // Polls take the command lock, and a poll left over from a replaced or finished
            // command does nothing.
            lock.lock();
            try {
                if (currentCommand != command) {
                    return;
                }
                LocalDateTime timeout = LocalDateTime.now().minus(properties.getCommandResponseTimeout(), ChronoUnit.SECONDS);

                // True while elapsed time is below the timeout. With a 30 s timeout and a 5 s repeat
                // period, polls run at about 5, 10, 15, 20 and 25 s. Near 30 s, now minus 30 s is no
                // longer before the start, and the timeout error is sent.
                if (timeout.isBefore(receiveResponseTimeScheduleTime)) {
                    try {
                        if (receiveResponse()) {
                            log.debug("Type={}, deviceCoreId={}. Команда выполнена: {}", config.getDeviceType(), config.getDeviceCoreId(), currentCommand);
                            clearCurrentCommand();
                        } else {
                            // An unconfirmed poll schedules the next one and replaces
                            // receiveResponseTask with it, keeping the original start time.
                            scheduleReceiveResponse();
                        }
                    } catch (Exception e) {
                        log.error("Type={}, deviceCoreId={}. Не удалось получить результат команды: {}", config.getDeviceType(), config.getDeviceCoreId(), e.getMessage(), e);

                        sendErrorCommandResponse(currentCommand.getRequestId(), "Не удалось получить результат команды " + e.getMessage());
                        clearCurrentCommand();
                    }
                } else {
                    log.error("Type={}, deviceCoreId={}. Достигнут предел ожидания результата", config.getDeviceType(), config.getDeviceCoreId());
                    sendErrorCommandResponse(currentCommand.getRequestId(), "Достигнут предел ожидания результата");
                    clearCurrentCommand();
                }
            } finally {
                lock.unlock();
            }
        }, properties.getCommandResponseRepeatPeriod(), TimeUnit.SECONDS);
    }

    /**
     * Resets the counter and start time, cancels the pending poll if it is not already cancelled,
     * and forgets the command, leaving the actuator idle.
     */
    private void clearCurrentCommand() {
        count.set(0);
        receiveResponseTimeScheduleTime = null;
        if (receiveResponseTask != null && !receiveResponseTask.isCancelled()) {
            receiveResponseTask.cancel(true);
        }
        currentCommand = null;
    }

    /**
     * Sends the success response itself when the state matches, so the caller only has to clear
     * the command on true or re-poll on false.
     */
    protected boolean receiveResponse() {
        StateResponse state = getAppliedState();
        log.debug("Получение результата выполнения команды: {}", state);
        if (compareState(currentCommand, state)) {
            sendSuccessCommandResponse(currentCommand.getRequestId(), state.getCurrentState());
            log.debug("Type={}, deviceCoreId={}. Результат успешно получен: {}", config.getDeviceType(), config.getDeviceCoreId(), state);
            return true;
        } else {
            log.debug("Type={}, deviceCoreId={}. Не удалось получить результат: {}", config.getDeviceType(), config.getDeviceCoreId(), state);
            return false;
        }

    }

    protected abstract boolean compareState(Message command, StateResponse state);

    /**
     * Builds the error message with the configured deviceCoreId and passes it to deviceService;
     * the two-argument overload sends no details.
     */
    protected void sendErrorCommandResponse(String requestId, String messageText, Object details) {
        Message message = Message.getCommandResponseErrorInstance(config.getDeviceCoreId(), requestId, messageText, details);
        deviceService.sendCommandResponse(message);
    }

    protected void sendErrorCommandResponse(String requestId, String messageText) {
        sendErrorCommandResponse(requestId, messageText, null);
    }

    protected void sendSuccessCommandResponse(String requestId, Object details) {
        Message message = Message.getCommandResponseSuccessInstance(config.getDeviceCoreId(), requestId, details);
        deviceService.sendCommandResponse(message);
    }

    public abstract void heartbeat();
}
