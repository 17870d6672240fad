/*
 * Dt device whose indicators are collected by periodic polling through its DtIndicators client;
 * unlike the box, its poll period is taken from the application's device properties default rather
 * than system settings.
 */
package ru.renrafen.pro.device.dt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renrafen.pro.device.IndicatorsClient;
import ru.renrafen.pro.device.PollIndicatorsReader;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.DtIndicators;

public class Dt extends PollIndicatorsReader<DtIndicators, IndicatorsClient<DtIndicators>> {

    final private static Logger log = LoggerFactory.getLogger(Dt.class);

    public Dt(DeviceProperties properties,
              DeviceService deviceService,
              Scheduler scheduler,
              IndicatorsClient<DtIndicators> client) {
        super(properties, deviceService, scheduler, client);
    }

    /**
     * Every Dt instance polls at the same default period, because no per-device value is consulted
     * here.
     */
    @Override
    protected Long resolveCollectIndicatorsPeriod() {
        return properties.getDtPeriodDefault();
    }

}
