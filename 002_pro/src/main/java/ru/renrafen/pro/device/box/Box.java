/*
 * Box device whose indicators are read by periodic polling through the BoxIndicators client handed
 * to the base reader; this class only decides how often that poll runs.
 */
package ru.renrafen.pro.device.box;

import ru.renrafen.pro.device.IndicatorsClient;
import ru.renrafen.pro.device.PollIndicatorsReader;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.BoxIndicators;

public class Box extends PollIndicatorsReader<BoxIndicators, IndicatorsClient<BoxIndicators>> {

    public Box(DeviceProperties properties,
               DeviceService deviceService,
               Scheduler scheduler,
               IndicatorsClient<BoxIndicators> client) {
        super(properties, deviceService, scheduler, client);
    }

    /**
     * The poll period comes from the shared system settings (the device status control period),
     * not from this device's own properties.
     */
    @Override
    protected Long resolveCollectIndicatorsPeriod() {
        return systemSettings.getDeviceStatusControlPeriod();
    }

}
