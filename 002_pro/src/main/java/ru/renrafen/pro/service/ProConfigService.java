package ru.renrafen.pro.service;

import ru.renrafen.utils.DevicesConfig;

/**
 * Интерфейс сервиса обновления конфигурации
 */
public interface ProConfigService {

    /**
     * Обновляет конфигурацию.
     *
     * @param config конфигурация
     */
    void update(DevicesConfig config);

}
