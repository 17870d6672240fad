/*
 * Runs a traffic data device as two periodic jobs on the shared scheduler: the inherited
 * indicators poll, whose interval is vdtRequestPeriod, and the incidents poll added here.
 * initSettings runs the parent setup before it reads systemSettings. resetSettings cancels the
 * incidents job before the parent tears down the rest. Each incidents run fetches from the client,
 * wraps the result in a message keyed by device type and core ID, and passes it to the device
 * service.
 */
package ru.renrafen.pro.device.vdt;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import ru.renrafen.pro.device.IncidentsClient;
import ru.renrafen.pro.device.PollIndicatorsReader;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.DtIncidents;
import ru.renrafen.proxyboss.model.DtIndicators;
import ru.renrafen.proxyboss.model.Message;

@Slf4j
public class Vdt extends PollIndicatorsReader<DtIndicators, IncidentsClient<DtIndicators, DtIncidents>> {
    /**
     * Задание на периодическое получение инцидентов
     */
    private ScheduledFuture<?> incidentsTask;

    public Vdt(DeviceProperties properties,
               DeviceService deviceService,
               Scheduler scheduler,
               IncidentsClient<DtIndicators, DtIncidents> client) {
        super(properties, deviceService, scheduler, client);
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        Long vdtIncidentsPeriod = systemSettings.getTrafficDataEventRequestPeriod();
        // A missing or zero setting falls back to vdtEventRequestPeriodDefault. The value is in
        // seconds; TrafficData rounds the same setting up to whole minutes for the length of its
        // query window.
        if (vdtIncidentsPeriod == null || vdtIncidentsPeriod == 0) {
            vdtIncidentsPeriod = properties.getVdtEventRequestPeriodDefault();
        }
        incidentsTask = scheduler.addPeriodicTask(this::collectIncidents, 1L, vdtIncidentsPeriod, TimeUnit.SECONDS);
    }

    @Override
    protected Long resolveCollectIndicatorsPeriod() {
        return properties.getVdtRequestPeriod();
    }

    private void collectIncidents() {
        try {
            DtIncidents incidents = client.getIncidents();
            log.debug("Type={}, deviceCoreId={}. Получены данные по инцидентам: {}",
                config.getDeviceType(), config.getDeviceCoreId(), incidents);

            Message message = Message.getDataIncidentsInstance(config.getDeviceType(),
                String.valueOf(config.getDeviceCoreId()),
                incidents.getIndicators());
            deviceService.sendIncidents(message);
        } catch (Exception e) {
            log.error("Type={}, deviceCoreId={}. Не удалось обработать инциденты: {} ",
                config.getDeviceType(), config.getDeviceCoreId(), e.getMessage(), e);
        }
    }

    @Override
    protected void resetSettings() {
        if (incidentsTask != null && !incidentsTask.isCancelled()) {
            incidentsTask.cancel(true);
        }
        super.resetSettings();
    }
}
