/*
 * Holds the current device configuration and pushes it to every ConfigurableService bean. At
 * startup the stored configuration is read and applied. update resets the services, stores the new
 * config and then configures the services with it. shutdown stops all services. One lock
 * serializes these three paths, so a reset never interleaves with a configure pass. The injected
 * services list is walked in the same order each time.
 */
package ru.renrafen.pro.service;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.renrafen.pro.storage.Storage;
import ru.renrafen.utils.DevicesConfig;

@Service
public class ConfigService implements ProConfigService {
    private static final Logger log = LoggerFactory.getLogger(ConfigService.class);
    private final Storage storage;
    private final List<ConfigurableService> services;
    /**
     * Reentrant lock guarding config and every pass over services; bootstrap, update and shutdown
     * all hold it.
     */
    private final Lock configLock;
    /**
     * Null until a stored or updated config is assigned; update compares against it to skip
     * repeats.
     */
    private DevicesConfig config;

    public ConfigService(Storage storage, List<ConfigurableService> services) {
        this.storage = storage;
        this.services = services;
        this.configLock = new ReentrantLock();
    }

    @PostConstruct
    public void bootstrap() {
        configLock.lock();
        try {
            Optional<DevicesConfig> restoredConfig = storage.readConfig();
            // orElseThrow fires before the assignment, so with nothing stored config stays null.
            // The failure is only logged, and startup goes on.
            config = restoredConfig.orElseThrow(() -> new ConfigException("Конфигурация не обнаружена"));
            log.debug("Обнаружена сохраненная конфигурация: {}", restoredConfig);
            configureServices(config);
            log.info("Инициализирована сохраненная конфигурация");
        } catch (Exception e) {
            log.error("Не удалось инициализировать сохраненную конфигурацию: {}", e.getMessage(), e);
        } finally {
            configLock.unlock();
        }
    }

    private void configureServices(DevicesConfig config) throws ConfigException {
        try {
            for (ConfigurableService service : services) {
                service.configure(config);
            }
        } catch (ConfigException e) {
            resetServices();
            throw new ConfigException("Не удалось инициализировать сервисы: " + e.getMessage(), e);
        }
    }

    private void resetServices() {
        services.forEach(ConfigurableService::reset);
        log.debug("Конфигурация сервиса сброшена");
    }

    @Override
    public void update(DevicesConfig config) {
        configLock.lock();
        try {
            // Equality check: sending the same config again leaves services running untouched. A
            // null field means the first update, and the one after a failed update, always applies.
            if (this.config != null && this.config.equals(config)) {
                log.debug("Сервис работает с идентичной конфигурацией");
                return;
            }
            // Old settings are dropped first. Storage and the field then take the new config
            // before the services see it, so a failure in configureServices still leaves the new
            // config stored; the field is then cleared, so the same config can be sent again.
            resetServices();
            storage.writeConfig(config);
            this.config = config;
            configureServices(config);
            log.info("Инициализирована новая конфигурация");
        } catch (Exception e) {
            this.config = null;
            resetServices();
            log.error("Не удалось инициализировать новую конфигурацию: {}", e.getMessage(), e);
            throw new ConfigException("Не удалось инициализировать новую конфигурацию: " + e.getMessage(), e);
        } finally {
            configLock.unlock();
        }
    }

    @PreDestroy
    public void shutdown() {
        configLock.lock();
        try {
            services.forEach(ConfigurableService::shutdown);
            log.info("Работа сервиса завершена");
        } finally {
            configLock.unlock();
        }
    }
}
