/*
 * Turns a client that can be asked for indicators into a periodic reader. initSettings schedules
 * collectIndicators on the shared scheduler. Each run pulls K from the client, wraps it in a
 * Message with the configured device type and core id, and hands it to DeviceService. Both state
 * queries are forwarded unchanged to the client. resetSettings, also reached through
 * shutdownConnection, cancels the scheduled task and closes the client. The task reference is the
 * only state the class holds itself.
 */
package ru.renrafen.pro.device;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.Message;

/**
 * <p>Читатель показаний, периодически опрашивающий клиента устройства. При инициализации создаём фоновую задачу
 * (ScheduledFuture<?>), а при остановке подписки отменяем фоновую задачу.</p>
 */
public abstract class PollIndicatorsReader<K, T extends IndicatorsClient<K>> extends DeviceReader<T> {

    private static final Logger log = LoggerFactory.getLogger(PollIndicatorsReader.class);

    // Хранит ссылку на фоновую задачу сбора показаний, чтобы при необходимости корректно её отменить
    private ScheduledFuture<?> indicatorsTask;

    /**
     * Конструктор класса, задающий конфигурацию, службу оповещения, задачник и клиента.
     */
    protected PollIndicatorsReader(DeviceProperties properties,
                                   DeviceService deviceService,
                                   Scheduler scheduler,
                                   T client) {
        super(properties, deviceService, scheduler, client);
    }

    /**
     * <p>Создаёт в задачнике периодическую задачу сбора показаний. Задача запускается через 1 секунду и
     * выполняется с периодом, возвращённым методом {@link #resolveCollectIndicatorsPeriod()}.</p>
     */
    @Override
    protected void initSettings() {
        // The first run starts 1 second after scheduling. The subclass period is read once, as an
        // argument here, so a changed period only takes effect when initSettings runs again. The
        // returned future is kept so resetSettings can cancel it.
        indicatorsTask = scheduler.addPeriodicTask(
                this::collectIndicators,
                1L,
                resolveCollectIndicatorsPeriod(),
                TimeUnit.SECONDS
        );
    }

    /**
     * <p>Возвращает техническое состояние устройства — результат метода {@link IndicatorsClient#getState()}.</p>
     */
    @Override
    protected StateResponse getTechnicalState() {
        // For polled devices, technical state and ordinary state are the same client call.
        return client.getState();
    }

    /**
     * <p>Возвращает состояние устройства — результат метода {@link IndicatorsClient#getState()}.</p>
     */
    @Override
    protected StateResponse getState() {
        return client.getState();
    }

    /**
     * <p>Интервал сбора показаний, задаётся для каждого класса устройства отдельно.</p>
     *
     * @return интервал в секундах, с которым выполняется периодическая задача сбора показаний.
     */
    protected abstract Long resolveCollectIndicatorsPeriod();

    /**
     * <p>Получает показания от клиента и отправляет их через {@link DeviceService}. Ошибки записываются в лог.</p>
     */
    private void collectIndicators() {
        try {
            // Runs on the scheduler's thread. Any exception from the client, the message factory
            // or the send is caught below, so it never leaves this task and only a log entry
            // remains.
            K indicators = client.getIndicators();
            log.debug("Type={}, deviceCoreId={}. Получены показания: {}",
                    config.getDeviceType(),
                    config.getDeviceCoreId(),
                    indicators
            );

            // The numeric core id is converted to String for the message, and the indicators
            // object is passed exactly as the client returned it.
            Message message = Message.getDataIndicatorsInstance(config.getDeviceType(),
                    String.valueOf(config.getDeviceCoreId()), indicators);
            deviceService.sendIndicators(message);
        } catch (Exception e) {
            // Because e follows the three placeholder arguments, SLF4J treats it as the throwable
            // and logs its stack trace as well as the message text.
            log.error("Type={}, deviceCoreId={}. Не удалось обработать показания: {} ",
                    config.getDeviceType(),
                    config.getDeviceCoreId(),
                    e.getMessage(),
                    e
            );
        }
    }

    /**
     * <p>Отменяет задачу сбора показаний (только если она была создана и ещё не отменена) и закрывает клиента.</p>
     */
    @Override
    protected void resetSettings() {
        // Отменяем фоновую задачу сбора показаний, если она была запущена
        if (indicatorsTask != null && !indicatorsTask.isCancelled()) {
            // The null check covers a reset before initSettings, and the isCancelled check makes
            // repeated resets harmless. cancel(true) may interrupt a poll that is running at that
            // moment.
            indicatorsTask.cancel(true);
        }

        // The client is closed on every reset, even when no task was ever scheduled.
        client.close();
    }

    /**
     * <p>Закрытие соединения выполняется через {@link #resetSettings()}.</p>
     */
    @Override
    protected void shutdownConnection() {
        // Shutdown and reset are the same sequence here, so shutting down also stops polling.
        resetSettings();
    }

}
