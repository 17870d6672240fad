/*
 * Base driver holding a device's client, configuration and the services that report its state.
 * start must run first: it validates and stores the config, configures the client and calls
 * initSettings. Every later method reads config for logging and for building messages. checkState
 * turns the subclass's technical state into normal, failure or local-control messages for
 * deviceService. start, reset and shutdown take one lock, so they never overlap with each other,
 * while checkState runs without it.
 */
package ru.renrafen.pro.device;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renrafen.pro.device.validator.CommonConfigValidator;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.Message;
import ru.renrafen.utils.DevicesConfig;

/**
 * Базовый класс для драйверов устройств.
 *
 * @param <T> Тип клиента для соединения с устройством, например: SnmpClient
 */
public abstract class DeviceReader<T extends Client> {

    private static final Logger log = LoggerFactory.getLogger(DeviceReader.class);
    protected final DeviceProperties properties;
    protected final DeviceService deviceService;
    protected final Scheduler scheduler;
    protected final T client;
    /**
     * Optional validator; while it is null, start accepts any config.
     */
    protected CommonConfigValidator configValidator;
    protected DevicesConfig.Device config;
    protected DevicesConfig.SystemSettings systemSettings;
    /**
     * Shared by start, reset and shutdown so that configuring, resetting and closing the client
     * never interleave.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * @param properties    настройки устройств
     * @param deviceService сервис для отправки сообщений о состоянии устройства
     */
    protected DeviceReader(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler, T client) {
        this.properties = properties;
        this.deviceService = deviceService;
        this.scheduler = scheduler;
        this.client = client;
    }

    public void start(DevicesConfig.Device config, DevicesConfig.SystemSettings systemSettings) {
        lock.lock();
        try {
            // The config is kept before validation, so a rejected config can still be reported
            // under its deviceCoreId below; the client settings stay as they were.
            this.config = config;
            if (this.configValidator != null) {
                this.configValidator.validate(config);
            }

            this.systemSettings = systemSettings;
            // The client is configured before initSettings, so subclass setup can already talk to
            // the device.
            client.configure(config, systemSettings);
            initSettings();
            log.info("Type={}, deviceCoreId={}. Подготовка сервиса для устройства завершена", config.getDeviceType(), config.getDeviceCoreId());
        } catch (Exception e) {
            log.error("Type={}, deviceCoreId={}. Не удалось завершить подготовку сервиса для устройства: {} ", config.getDeviceType(),
                    config.getDeviceCoreId(), e.getMessage(), e);
            // Failures are reported as a complete-failure technical state and are not rethrown to
            // the caller.
            sendCompleteFailureTechnicalState("Не удалось завершить подготовку сервиса для устройства: " + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Инициализация настроек для устройства
     */
    protected abstract void initSettings();

    /**
     * Получение и обработка состояния устройства
     */
    public void checkState() {
        // A successful technical read always sends a normal state first. A local-control message
        // follows only when the response carries a local-control value, which also keeps Map.of
        // from receiving a null.
        try {
            StateResponse state = getTechnicalState();
            log.debug("Type={}, deviceCoreId={}. Проверка состояния устройства завершена: {}", config.getDeviceType(), config.getDeviceCoreId(), state);
            sendNormalTechnicalState();
            if (state.getLocalControl() != null) {
                sendLocalControl(state.getLocalControl());
            }
        } catch (ClientConnectionException e) {
            log.error("Type={}, deviceCoreId={}. Не удалось установить соединение с устройством: {} ", config.getDeviceType(),
                    config.getDeviceCoreId(), e.getMessage(), e);

            sendCompleteFailureTechnicalState("Соединение с устройством отсутствует: " + e.getMessage());
        } catch (Exception e) {
            log.error("Type={}, deviceCoreId={}. Не удалось проверить состояние устройства: {} ", config.getDeviceType(),
                    config.getDeviceCoreId(), e.getMessage(), e);
        }
    }

    /**
     * Отправки состояния "Устройство в локальном управлении"
     *
     * @param state состояние локального управления
     */
    protected void sendLocalControl(Integer state) {
        // Wraps the value in a one-entry map under the key state; Map.of rejects null values.
        Message message = Message.getLocalControlInstance(config.getDeviceCoreId(), Map.of("state", state));
        deviceService.sendLocalControl(message);
    }

    /**
     * Отправка нормального состояния устройства
     */
    protected void sendNormalTechnicalState() {
        Message message = Message.getNormalTechnicalStateInstance(String.valueOf(config.getDeviceCoreId()));
        deviceService.sendState(message);
    }

    /**
     * Отправка состояния об ошибке
     *
     * @param messageText Сообщение об ошибке
     */
    protected void sendCompleteFailureTechnicalState(String messageText) {
        Message message = Message.getCompleteFailureTechnicalStateInstance(String.valueOf(config.getDeviceCoreId()), messageText);
        deviceService.sendState(message);
    }

    /**
     * Отправка состояния о частичном отказе устройства с описанием
     *
     * @param messageText Текст отказа
     */
    protected void sendPartialFailureTechnicalState(String messageText) {
        Message message = Message.getPartialFailureTechnicalStateInstance(String.valueOf(config.getDeviceCoreId()), messageText);
        deviceService.sendState(message);
    }

    /**
     * Получение технического состояния устройства
     */
    protected abstract StateResponse getTechnicalState();

    /**
     * Получение состояния устройства
     */
    protected abstract StateResponse getState();

    /**
     * Сброс настроек сервиса для устройства
     */
    public void reset() throws DeviceException {
        // Exceptions from resetSettings are logged without the stack trace and are not rethrown,
        // despite the throws clause.
        lock.lock();
        try {
            resetSettings();
            log.info("Type={}, deviceCoreId={}. Настройки сервиса для устройства сброшены", config.getDeviceType(), config.getDeviceCoreId());
        } catch (Exception e) {
            log.error("Type={}, deviceCoreId={}. Не удалось корректно сбросить настройки сервиса для устройства: {} ", config.getDeviceType(),
                    config.getDeviceCoreId(), e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Сброс настроек устройства
     */
    protected abstract void resetSettings();

    /**
     * Отключение устройства от сервиса
     */
    public void shutdown() {
        lock.lock();
        try {
            // Unlike reset, an exception from shutdownConnection propagates after the lock is
            // released, and the disconnect log line is then skipped.
            shutdownConnection();
        } finally {
            lock.unlock();
        }
        log.debug("Type={}, deviceCoreId={}. Устройство отключено от сервиса", config.getDeviceType(), config.getDeviceCoreId());
    }

    /**
     * Закрывает соединение с устройством
     */
    protected abstract void shutdownConnection();

    public void setConfigValidator(CommonConfigValidator configValidator) {
        this.configValidator = configValidator;
    }
}
