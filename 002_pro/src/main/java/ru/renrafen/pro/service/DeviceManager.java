/*
 * Keeps one started DeviceReader per device id, each built from the configuration through
 * DeviceFactory. configure fills the map, while reset and shutdown notify each reader and then
 * empty it. Lookups serve other services, such as command dispatch in DeviceService. A read-write
 * lock lets lookups run together while configure, reset and shutdown hold it exclusively.
 * configure never clears the map itself, so it relies on reset having run first, as
 * ConfigService.update does.
 */
package ru.renrafen.pro.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.renrafen.pro.device.DeviceActuator;
import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.pro.device.DeviceFactory;
import ru.renrafen.pro.device.DeviceReader;
import ru.renrafen.utils.DevicesConfig;

@Service
public class DeviceManager implements ConfigurableService {
    private static final Logger log = LoggerFactory.getLogger(DeviceManager.class);
    private final DeviceFactory deviceFactory;
    /**
     * Keyed by deviceCoreId; a plain HashMap, guarded by lock in configure, reset, shutdown and
     * every lookup.
     */
    private final Map<Long, DeviceReader> devices;
    private final ReadWriteLock lock;

    public DeviceManager(DeviceFactory deviceFactory) {
        this.deviceFactory = deviceFactory;
        this.devices = new HashMap<>();
        this.lock = new ReentrantReadWriteLock();
    }

    @Override
    public void configure(DevicesConfig config) throws ConfigException {
        lock.writeLock().lock();
        try {
            // Обновление настроечных данных всех устройств
            List<DevicesConfig.Device> devicesList = config.getDevices();
            DevicesConfig.SystemSettings systemSettings = config.getSystemSettings();
            // Each device is handled on its own. A DeviceException is logged inside
            // configureDevice, so one bad device does not stop the others, and this method raises
            // no ConfigException of its own.
            devicesList.forEach(deviceConfig -> configureDevice(deviceConfig, systemSettings));

            log.debug("Настройки подключения устройств применены");
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void configureDevice(DevicesConfig.Device deviceConfig, DevicesConfig.SystemSettings systemSettings) {
        try {
            // The reader is stored only after start succeeds, so a reader whose start threw is
            // never put in the map. A later device with the same id replaces the earlier entry.
            DeviceReader newDeviceReader = deviceFactory.getDeviceReader(deviceConfig.getDeviceType());
            newDeviceReader.start(deviceConfig, systemSettings);
            devices.put(deviceConfig.getDeviceCoreId(), newDeviceReader);
        } catch (DeviceException e) {
            log.error("Не удалось настроить сервис для работы с устройством id={}: {}", deviceConfig.getDeviceCoreId(), e.getMessage(), e);
        }
    }

    @Override
    public void reset() {
        lock.writeLock().lock();
        try {
            // Сброс настроечных данных всех устройств
            devices.forEach(this::resetDevice);
            devices.clear();
            log.debug("Настройки подключения устройств сброшены");
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void resetDevice(Long deviceCoreId, DeviceReader deviceReader) {
        try {
            deviceReader.reset();
        } catch (Exception e) {
            log.error("Не удалось корректно сбросить настройки для устройства id={}", deviceCoreId, e);
        }
    }

    @Override
    public void shutdown() {
        lock.writeLock().lock();
        try {
            // Отключим все устройства
            devices.forEach(this::shutdownDevice);
            devices.clear();
            log.debug("Устройства отключены от сервиса");
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void shutdownDevice(Long deviceCoreId, DeviceReader deviceReader) {
        try {
            deviceReader.shutdown();
        } catch (Exception e) {
            log.error("Не удалось корректно отключить устройство от сервиса, id={}", deviceCoreId, e);
        }
    }

    public DeviceReader getDevice(Long deviceCoreId) {
        lock.readLock().lock();
        try {
            DeviceReader deviceReader = devices.get(deviceCoreId);
            // A missing id throws DeviceException, which DeviceService turns into an error command
            // response.
            if (deviceReader == null) {
                throw new DeviceException("Экземпляр устройства id=" + deviceCoreId + " не найден");
            }
            return deviceReader;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Keeps only readers that also implement DeviceActuator, in map iteration order, which HashMap
     * leaves unspecified.
     */
    public List<DeviceActuator> getActuators() {
        lock.readLock().lock();
        try {
            return devices.values().stream()
                    .filter(DeviceActuator.class::isInstance)
                    .map(DeviceActuator.class::cast)
                    .collect(Collectors.toList());
        } finally {
            lock.readLock().unlock();
        }
    }

    public List<DeviceReader> getDevices() {
        // Returns a copy, so callers can iterate it while the map later changes.
        lock.readLock().lock();
        try {
            return new ArrayList<>(devices.values());
        } finally {
            lock.readLock().unlock();
        }
    }
}
