/*
 * Unchecked base for device client errors; ClientConnectionException extends it for lost links and
 * timeouts.
 */
package ru.renrafen.pro.device;

/**
 * Ошибки клиента устройства
 */
public class ClientException extends RuntimeException {
    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
