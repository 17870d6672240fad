/*
 * Unchecked exception for device errors, separate from the ClientException hierarchy of client
 * failures.
 */
package ru.renrafen.pro.device;

/**
 * Ошибки устройства
 */
public class DeviceException extends RuntimeException {
    public DeviceException(String message) {
        super(message);
    }

    public DeviceException(String message, Throwable cause) {
        super(message, cause);
    }
}
