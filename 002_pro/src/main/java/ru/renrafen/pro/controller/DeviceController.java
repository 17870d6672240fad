/*
 * Exposes three HTTP endpoints under /api/v1/device and hands each one to ProService: a posted
 * command message, a state poll and a heartbeat. The handlers return void, so callers get an empty
 * body and any result reaches them some other way.
 */
package ru.renrafen.pro.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.renrafen.pro.service.ProService;
import ru.renrafen.proxyboss.model.Message;

@RestController
@RequestMapping(value = "/api/v1/device")
public class DeviceController {
    private static final Logger log = LoggerFactory.getLogger(DeviceController.class);
    private final ProService proService;

    public DeviceController(ProService proService) {
        this.proService = proService;
    }

    @PostMapping("/command")
    void executeCommand(@RequestBody Message message) {
        log.info("Получена команда для устройства {}: {}", message.getDeviceCoreId(), message);
        proService.executeCommand(message);
    }

    @GetMapping("/state")
    void asyncRequestState() {
        log.debug("Получен запрос на опрос состояния");
        // The handler only triggers the poll; no state is returned in the HTTP response.
        proService.requestState();
    }

    @GetMapping("/heartbeat")
    void heartbeat() {
        log.debug("Получен сигнал heartbeat");
        proService.heartbeat();
    }
}
