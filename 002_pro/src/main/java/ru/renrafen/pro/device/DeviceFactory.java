/*
 * Looks up the DeviceReader driver for a device id, possibly throwing DeviceException.
 */
package ru.renrafen.pro.device;

/**
 * Интерфейс фабрики для доступа к драйверам устройства
 */

public interface DeviceFactory {
    DeviceReader getDeviceReader(String deviceId) throws DeviceException;
}
