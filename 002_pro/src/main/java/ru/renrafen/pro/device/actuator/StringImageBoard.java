/*
 * Serves as the base for boards whose state is one text image: both reads fetch a StateResponse
 * for the single unit number and expose its activation string as the only current-state entry,
 * keyed "image".
 */
package ru.renrafen.pro.device.actuator;

import java.util.Map;

import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;

public abstract class StringImageBoard extends Board {

    protected StringImageBoard(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler, SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

    /**
     * Reads the state the device reports as applied, through getImageAppliedState, instead of the
     * board state that getState reads.
     */
    @Override
    protected StateResponse getAppliedState() {
        String uNumber = getSingleUNumber();
        StateResponse boardState = client.getImageAppliedState(uNumber);
        // Map.of builds an immutable one-entry map and throws NullPointerException if the
        // activation string is null.
        boardState.setCurrentState(Map.of("image", boardState.getActivationString()));
        return boardState;
    }

    @Override
    protected StateResponse getState() {
        String uNumber = getSingleUNumber();
        StateResponse boardState = client.getBoardState(uNumber);
        boardState.setCurrentState(Map.of("image", boardState.getActivationString()));
        return boardState;
    }

}
