/*
 * Listens for incoming SNMP messages on its own session, separate from the one ModbusClient sends
 * on, and passes each received PDU to ProSnmpClient.receiveNotification.
 */
package ru.renrafen.pro.device.actuator.snmp;

import java.io.IOException;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.renrafen.pro.device.ClientException;

/**
 * Прием snmp пакетов
 */
@Component
public class ResponseReceiver implements CommandResponder {

    private static final Logger log = LoggerFactory.getLogger(ResponseReceiver.class);

    private final Snmp snmp;
    private final ProSnmpClient proSnmpClient;

    public ResponseReceiver(@Qualifier("receiverSnmp") Snmp snmp, ProSnmpClient proSnmpClient) {
        this.snmp = snmp;
        this.proSnmpClient = proSnmpClient;

        // The responder is registered before listen, so a message arriving right after the port
        // opens still has a handler.
        snmp.addCommandResponder(this);

        try {
            snmp.listen();
            log.debug("Запущен слушатель snmp оповещений");
        } catch (IOException e) {
            throw new ClientException("Не удалось запустить слушатель snmp оповещений: " + e.getMessage(), e);
        }
    }

    /**
     * Обработка пакета
     */
    @Override
    public void processPdu(CommandResponderEvent event) {
        PDU responsePDU = event.getPDU();
        log.debug("На snmp слушатель пришло уведомление: {}", responsePDU);
        // Events without a PDU are only logged and never forwarded.
        if (responsePDU != null) {
            proSnmpClient.receiveNotification(responsePDU);
        }
    }

    /**
     * Runs when the Spring context shuts down and stops the listener; an IOException from close
     * propagates unwrapped.
     */
    @PreDestroy
    public void close() throws IOException {
        snmp.close();
        log.debug("Слушатель snmp оповещений остановлен");
    }
}
