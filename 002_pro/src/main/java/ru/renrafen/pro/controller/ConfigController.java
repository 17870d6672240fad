/*
 * Accepts POST requests to /api/v1/config whose body is a DevicesConfig, logs the configuration
 * and hands it to ProConfigService.update.
 */
package ru.renrafen.pro.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.renrafen.pro.service.ProConfigService;
import ru.renrafen.utils.DevicesConfig;

@RestController
@RequestMapping(value = "/api/v1/config")
public class ConfigController {
    private static final Logger log = LoggerFactory.getLogger(ConfigController.class);
    private final ProConfigService proConfigService;

    public ConfigController(ProConfigService proConfigService) {
        this.proConfigService = proConfigService;
    }

    /**
     * Returning void makes Spring answer with an empty body once update returns; an exception from
     * update goes on to Spring's error handling.
     */
    @PostMapping
    void updateConfig(@RequestBody DevicesConfig config) {
        log.info("Получена конфигурация: {}", config);
        proConfigService.update(config);
    }
}
