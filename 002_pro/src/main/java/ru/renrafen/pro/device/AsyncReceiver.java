/*
 * A single callback through which an AsyncResponse from a device is delivered.
 */
package ru.renrafen.pro.device;

import ru.renrafen.pro.device.actuator.AsyncResponse;

/**
 * Интерфейс для получения асинхронных ответов устройства
 */
public interface AsyncReceiver {
    void receiveResponse(AsyncResponse response);
}
