/*
 * A ClientException subtype for authorization failures on a device, built from a message and an
 * optional cause.
 */
package ru.renrafen.pro.device;

/**
 * Ошибки авторизации на устройстве
 */
public class ClientAuthorizationException extends ClientException {
    public ClientAuthorizationException(String message) {
        super(message);
    }

    public ClientAuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
