/*
 * Push-based counterpart of the polled reader. initSettings registers the reader itself as a
 * listener on an AsyncClient; the client then calls collect with each reading. collect logs the
 * reading and delegates it to the subclass's handleReadings, catching any failure. State queries
 * go straight to the client. resetSettings detaches the listener and then closes the client
 * through shutdownConnection.
 */
package ru.renrafen.pro.device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;

/**
 * <p>Читатель показаний, получающий их от асинхронного клиента. При инициализации подписываемся на клиента,
 * а при сбросе настроек отписываемся и закрываем клиента.</p>
 */
public abstract class ReceiveIndicatorsReader<T> extends DeviceReader<AsyncClient<T>>
        implements ReadingsListener<T> {

    private static final Logger log = LoggerFactory.getLogger(ReceiveIndicatorsReader.class);

    /**
     * Конструктор класса, задающий конфигурацию, службу оповещения, задачник и клиента.
     */
    protected ReceiveIndicatorsReader(DeviceProperties properties, DeviceService deviceService,
                                      Scheduler scheduler, AsyncClient<T> client) {
        super(properties, deviceService, scheduler, client);
    }

    /**
     * <p>Регистрирует текущий объект как слушателя показаний клиента.</p>
     */
    @Override
    protected void initSettings() {
        // The reader hands itself to the client only here, so readings can only arrive through
        // collect after initSettings has run.
        client.addListener(this);
    }

    /**
     * <p>Принимает показания от клиента и передаёт их в {@link #handleReadings(Object)}. Ошибки обработки
     * записываются в лог.</p>
     */
    @Override
    public void collect(T readings) {
        // The raw reading is logged before handling, so it appears in the debug log even when
        // handleReadings fails.
        log.debug("Type={}, deviceCoreId={}. Получены показания: {}",
                config.getDeviceType(),
                config.getDeviceCoreId(),
                readings
        );
        try {
            // Exceptions from the subclass are caught and logged here, so they do not propagate
            // back into the client code that delivered the reading.
            handleReadings(readings);
        } catch (Exception e) {
            log.error("Type={}, deviceCoreId={}. Не удалось обработать показания: {}",
                    config.getDeviceType(),
                    config.getDeviceCoreId(),
                    e.getMessage(),
                    e
            );
        }
    }

    /**
     * <p>Сценарий обработки полученных показаний от устройства, специфичен для каждого класса
     * {@link ReceiveIndicatorsReader}.</p>
     */
    protected abstract void handleReadings(T readings);

    /**
     * <p>Возвращает техническое состояние устройства — результат метода {@link AsyncClient#getState()}.</p>
     */
    @Override
    protected StateResponse getTechnicalState() {
        return client.getState();
    }

    /**
     * <p>Возвращает состояние устройства — результат метода {@link AsyncClient#getState()}.</p>
     */
    @Override
    protected StateResponse getState() {
        return client.getState();
    }

    /**
     * <p>Удаляет слушателя из клиента и закрывает соединение через {@link #shutdownConnection()}.</p>
     */
    @Override
    protected void resetSettings() {
        // The listener is removed before closing, so the client stops delivering readings to this
        // reader before its connection is shut.
        client.removeListener(this);
        shutdownConnection();
    }

    /**
     * <p>Закрывает клиента.</p>
     */
    @Override
    protected void shutdownConnection() {
        // Unlike resetSettings, shutdown alone only closes the client and leaves this reader
        // registered as a listener.
        client.close();
    }

}
