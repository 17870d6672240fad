/*
 * HTTP state client for a camera that treats a plain GET on the camera's root URL as a liveness
 * check and reports the returned status code. configure must be called before getState, because
 * the URL is built from the stored ip and port. close clears them again.
 */
package ru.renrafen.pro.device.camera.http;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import org.springframework.context.annotation.Scope;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

import ru.renrafen.pro.device.ClientConnectionException;
import ru.renrafen.pro.device.StateClient;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.utils.DevicesConfig;

@Component
@Scope(SCOPE_PROTOTYPE)
public class CameraClient implements StateClient {

    private final RestTemplate restTemplate;

    /**
     * Null until configure runs and null again after close.
     */
    private String ip;
    private Integer port;

    public CameraClient(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    @Override
    public void configure(DevicesConfig.Device config, DevicesConfig.SystemSettings systemSettings) {
        this.ip = config.getIp();
        this.port = config.getPort();
    }

    @Override
    public void close() {
        ip = null;
        port = null;
    }

    /**
     * RestTemplate's default error handler throws its own exceptions for 4xx and 5xx replies, and
     * those pass through uncaught. Only I/O failures such as a refused connection or a timeout
     * arrive as ResourceAccessException. They are rethrown with the message only, so the original
     * cause is not attached.
     */
    @Override
    public StateResponse getState() {
        try {
            ResponseEntity<Void> response = restTemplate.getForEntity("http://" + ip + ":" + port, Void.class);
            StateResponse stateResponse = new StateResponse();
            stateResponse.setCurrentState(response.getStatusCode());
            return stateResponse;
        } catch (ResourceAccessException e) {
            throw new ClientConnectionException("Веб интерфейс камеры не отвечает: " + e.getMessage());
        }
    }

}
