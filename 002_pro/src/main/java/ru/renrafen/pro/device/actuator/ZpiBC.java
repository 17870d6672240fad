/*
 * Shows a named image on a board. A new command reads the current state, refuses under local
 * control, and asks the client to draw only when the requested status differs from the displayed
 * activation string. Unlike Tpi, it reads the "deviceStatus" detail and calls drawImage instead of
 * drawImageString.
 */
package ru.renrafen.pro.device.actuator;

import java.util.Map;

import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.Message;

public class ZpiBC extends StringImageBoard {

    public ZpiBC(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler, SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

    @Override
    protected boolean compareState(Message command, StateResponse state){
        String currentMessage = state.getActivationString();
        // The details must contain "deviceStatus"; a missing key yields null, and equals then
        // throws NullPointerException.
        Map<String, String> details = (Map<String, String>) command.getDetails();
        String actualMessage = details.get("deviceStatus");
        return actualMessage.equals(currentMessage);
    }

    @Override
    protected void executeNewCommand(Message command) {
        String uNumber = getSingleUNumber();
        StateResponse state = getState();
        // A local-control value of 1 aborts before any draw, and a null value fails on unboxing.
        if(state.getLocalControl() == 1)
            throw new DeviceException("Включен локальный режим");

        if(!compareState(command, state)) {
            Map<String, String> details = (Map<String, String>) command.getDetails();
            String deviceStatus = details.get("deviceStatus");
            client.drawImage(uNumber, deviceStatus);
        }
    }

}
