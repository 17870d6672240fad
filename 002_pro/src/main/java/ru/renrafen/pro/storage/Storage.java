/*
 * Contract for writing data records, with or without a device id, and for saving and reading one
 * configuration.
 */
package ru.renrafen.pro.storage;

import java.util.Map;
import java.util.Optional;

import ru.renrafen.utils.DevicesConfig;

public interface Storage {

    String writeData(Map<String, Object> data);

    String writeData(Long deviceCoreId, Map<String, Object> data);

    void writeConfig(DevicesConfig config);

    Optional<DevicesConfig> readConfig();

}
