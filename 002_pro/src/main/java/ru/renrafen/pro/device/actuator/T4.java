/*
 * Adds no behaviour of its own; the constructor only passes its four dependencies to
 * SingleIndexBoard.
 */
package ru.renrafen.pro.device.actuator;

import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;

public class T4 extends SingleIndexBoard {

    public T4(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler, SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

}
