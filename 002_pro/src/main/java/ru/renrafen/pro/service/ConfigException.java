/*
 * Unchecked exception for errors in service configuration, carrying a message and optionally its
 * cause.
 */
package ru.renrafen.pro.service;

/**
 * Ошибки конфигурирования сервисов
 */
public class ConfigException extends RuntimeException {
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
