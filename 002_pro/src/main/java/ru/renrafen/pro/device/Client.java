package ru.renrafen.pro.device;

import ru.renrafen.utils.DevicesConfig;

/**
 * Интерфейс для клиента устройства
 */
public interface Client {

    /**
     * Выполняет установку настроек клиента в соответствии с настройками устройства
     *
     * @param config Конфигурация устройства
     */
    void configure(DevicesConfig.Device config, DevicesConfig.SystemSettings systemSettings);

    /**
     * Закрывает соединение с устройством на нижнем уровне
     */
    void close();
}
