package ru.renrafen.pro.device;

/**
 * Ошибки соединения с устройством: связь потеряна или время ожидания ответа вышло
 */
public class ClientConnectionException extends ClientException {
    public ClientConnectionException(String message) {
        super(message);
    }

    public ClientConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
