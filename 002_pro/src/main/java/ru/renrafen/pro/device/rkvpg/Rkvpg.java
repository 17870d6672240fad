/*
 * Turns incident readings from a client into messages for the device service, and keeps a height
 * or width excess active only for a set number of seconds. Each reading cancels any pending reset
 * and schedules a new one when either flag is 1. The reading is then forwarded only if it differs
 * from the last one recorded. The reset task later sends a no-incident instance through the same
 * path and records it as the last reading.
 */
package ru.renrafen.pro.device.rkvpg;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renrafen.pro.device.AsyncClient;
import ru.renrafen.pro.device.ReceiveIndicatorsReader;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.Message;
import ru.renrafen.proxyboss.model.RkvpgIncidents;

/**
 * Класс для работы с РКВПГ.
 * Если от РКВПГ приходит сигнал о превышении высоты или ширины, то этот сигнал считается действительным в течении строго определенного промежутка времени
 */
public class Rkvpg extends ReceiveIndicatorsReader<RkvpgIncidents> {
    private static final Logger log = LoggerFactory.getLogger(Rkvpg.class);

    private ScheduledFuture<?> resetTask;
    private RkvpgIncidents lastReadings;
    /**
     * Seconds before an exceeded signal is reset. It starts as the property default, is replaced
     * in initSettings when system settings supply a value, and is used for width as well as
     * height.
     */
    private Long heightExceededTimeout;

    public Rkvpg(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler, AsyncClient<RkvpgIncidents> client) {
        super(properties, deviceService, scheduler, client);
        heightExceededTimeout = properties.getRkvpgHeightExceededTimeoutDefault();
    }

    @Override
    protected void initSettings() {
        super.initSettings();

        Long systemSettingsHeightExceededTimeout = systemSettings.getHeightExceededTimeout();
        if (systemSettingsHeightExceededTimeout != null) {
            heightExceededTimeout = systemSettingsHeightExceededTimeout;
        }
    }

    @Override
    protected void handleReadings(RkvpgIncidents readings) {
        // The pending reset is cancelled first so an earlier timer cannot clear a newer excess.
        // With a 30 s timeout, an excess at t=0 followed by another at t=10 resets at t=40, not at
        // t=30.
        clearResetTask();

        if (readings.getHeightExceeded() == 1 || readings.getWidthExceeded() == 1) {
            scheduleResetIncident();
        }

        sendReadings(readings);

        // Stored after sending, so the next comparison in sendReadings is made against this state.
        lastReadings = readings;
    }

    private void scheduleResetIncident() {
        resetTask = scheduler.addDelayedTask(() -> {
            log.debug("Сброс инцидента РКВПГ");

            RkvpgIncidents resetIncidents = RkvpgIncidents.getNotIncidentInstance();

            sendReadings(resetIncidents);

            lastReadings = resetIncidents;
        }, heightExceededTimeout, TimeUnit.SECONDS);
    }

    private void sendReadings(RkvpgIncidents readings) {
        if (!readings.equals(lastReadings)) {
            Message message = Message.getDataIncidentsInstance(
                    config.getDeviceType(),
                    config.getDeviceCoreId(),
                    readings
            );

            deviceService.sendIncidents(message);
        }
    }

    private void clearResetTask() {
        if (resetTask != null && !resetTask.isDone()) {
            resetTask.cancel(true);
        }
    }
}
