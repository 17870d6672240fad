/*
 * Adms is a polling indicators reader for AdmsIndicators. It passes its settings, services,
 * scheduler and injected client to PollIndicatorsReader unchanged. It overrides only how the
 * collection period is chosen, using the systemSettings and properties fields inherited from that
 * base class.
 */
package ru.renrafen.pro.device.adms;

import lombok.extern.slf4j.Slf4j;

import ru.renrafen.pro.device.IndicatorsClient;
import ru.renrafen.pro.device.PollIndicatorsReader;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.AdmsIndicators;

@Slf4j
public class Adms extends PollIndicatorsReader<AdmsIndicators, IndicatorsClient<AdmsIndicators>> {

    public Adms(
            DeviceProperties properties,
            DeviceService deviceService,
            Scheduler scheduler,
            IndicatorsClient<AdmsIndicators> indicatorsClient) {
        super(properties, deviceService, scheduler, indicatorsClient);
    }

    @Override
    protected Long resolveCollectIndicatorsPeriod() {
        // из настроек прибора
        Long admsPeriod = systemSettings.getAdmsPeriod();
        // A null or zero device period both count as unset and fall back to the configured
        // default, so a device value of 0 never reaches the scheduler; for example, admsPeriod 0
        // returns properties.getAdmsRequestPeriod().
        if (admsPeriod == null || admsPeriod == 0L) {
            // из настроек по умолчанию
            admsPeriod = properties.getAdmsRequestPeriod();
        }
        return admsPeriod;
    }
}
