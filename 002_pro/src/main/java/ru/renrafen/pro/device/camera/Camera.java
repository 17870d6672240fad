/*
 * Camera reader that checks health by calling the camera's HTTP endpoint through CameraClient; it
 * has no settings to apply or reset.
 */
package ru.renrafen.pro.device.camera;

import ru.renrafen.pro.device.DeviceReader;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.pro.device.camera.http.CameraClient;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;

public class Camera extends DeviceReader<CameraClient> {

    public Camera(DeviceProperties properties,
                  DeviceService deviceService,
                  Scheduler scheduler,
                  CameraClient client) {
        super(properties, deviceService, scheduler, client);
    }

    /**
     * Left empty because the client keeps its address from configure and there is nothing else to
     * push to the camera.
     */
    @Override
    protected void initSettings() {
    }

    /**
     * Technical and ordinary state are the same probe; both return whatever HTTP status the client
     * saw.
     */
    @Override
    protected StateResponse getTechnicalState() {
        return client.getState();
    }

    @Override
    protected StateResponse getState() {
        return client.getState();
    }

    @Override
    protected void resetSettings() {
    }

    /**
     * Closing the client only clears its stored address.
     */
    @Override
    protected void shutdownConnection() {
        client.close();
    }
}
