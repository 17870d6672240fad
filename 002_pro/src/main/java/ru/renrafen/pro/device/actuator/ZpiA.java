/*
 * Adds no behaviour of its own; the constructor only passes the four dependencies to
 * SingleIndexBoard, so everything is inherited.
 */
package ru.renrafen.pro.device.actuator;

import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;

public class ZpiA extends SingleIndexBoard {

    public ZpiA(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler, SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

}
