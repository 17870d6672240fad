/*
 * Contract ConfigService drives: configure with a config, reset to drop it, shutdown at exit.
 */
package ru.renrafen.pro.service;

import ru.renrafen.utils.DevicesConfig;

public interface ConfigurableService {
    void configure(DevicesConfig config) throws ConfigException;
    void reset();
    void shutdown();
}
