/*
 * Shows a text message on a board. A new command reads the current state, refuses to act under
 * local control, and draws the string only when it differs from the text already shown.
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

public class Tpi extends StringImageBoard {

    public Tpi(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler, SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

    @Override
    protected boolean compareState(Message command, StateResponse state){
        String currentMessage = state.getActivationString();
        // The command details must hold a "message" entry; if it is missing, get returns null and
        // the equals call throws NullPointerException.
        Map<String, String> details = (Map<String, String>) command.getDetails();
        String actualMessage = details.get("message");
        return actualMessage.equals(currentMessage);
    }

    @Override
    protected void executeNewCommand(Message command) {
        String uNumber = getSingleUNumber();
        StateResponse state = getState();
        // A local-control value of 1 aborts with DeviceException before anything is drawn.
        if (state.getLocalControl() == 1)
            throw new DeviceException("Включен локальный режим");

        // Skipping the draw when the text already matches means the same string is not sent to the
        // board again.
        if (!compareState(command, state)) {
            Map<String, String> details = (Map<String, String>) command.getDetails();
            String message = details.get("message");
            client.drawImageString(uNumber, message);
        }
    }

}
