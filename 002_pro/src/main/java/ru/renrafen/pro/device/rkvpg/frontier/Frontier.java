/*
 * Receives dimension incidents from a message broker queue, converts them to RkvpgIncidents and
 * hands them to every registered listener. configure stores the device config and system settings,
 * then opens the connection and starts consuming. The converter reads those settings for every
 * message, so configure must have run before any delivery is handled. Each message body is read as
 * UTF-8 JSON into FrontierIncidents and checked against the thresholds. close and getState both
 * act on the same connection field.
 */
package ru.renrafen.pro.device.rkvpg.frontier;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DeliverCallback;
import com.rabbitmq.client.Delivery;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import ru.renrafen.pro.device.AsyncClient;
import ru.renrafen.pro.device.ClientConnectionException;
import ru.renrafen.pro.device.ClientException;
import ru.renrafen.pro.device.ReadingsListener;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.proxyboss.model.RkvpgIncidents;
import ru.renrafen.utils.DevicesConfig;

/**
 * Класс для получения инцидентов от системы Frontier через брокер сообщений
 */
@Component
@Scope("prototype")
public class Frontier implements AsyncClient<RkvpgIncidents> {
    private static final Logger log = LoggerFactory.getLogger(Frontier.class);

    private final DeviceProperties properties;
    private final ObjectMapper objectMapper;

    private DevicesConfig.Device config;
    private DevicesConfig.SystemSettings systemSettings;
    private Connection connection;
    /**
     * Listeners are kept in a HashSet, so adding the same listener twice registers it only once,
     * and the order in which listeners are called is not defined.
     */
    Set<ReadingsListener<RkvpgIncidents>> listeners = new HashSet<>();

    public Frontier(DeviceProperties properties, ObjectMapper objectMapper) {
        this.properties = properties;
        this.objectMapper = objectMapper;
    }

    @Override
    public void addListener(ReadingsListener<RkvpgIncidents> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ReadingsListener<RkvpgIncidents> listener) {
        listeners.remove(listener);
    }

    @Override
    public void configure(DevicesConfig.Device config, DevicesConfig.SystemSettings systemSettings) {
        try {
            this.config = config;
            this.systemSettings = systemSettings;

            connectToBroker();
        } catch (Exception e) {
            // Any failure during connection setup, including I/O and timeout errors, is rethrown
            // as the unchecked ClientException with the original exception as its cause.
            throw new ClientException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        if (connection != null && connection.isOpen()) {
            try {
                connection.close();
            } catch (IOException e) {
                throw new ClientException(e.getMessage(), e);
            }
        }
    }

    @Override
    public StateResponse getState() {
        if (connection != null && connection.isOpen()) {
            // An open connection is the only health check. An empty StateResponse means connected;
            // otherwise the method throws instead of returning a failure state.
            return new StateResponse();
        }

        throw new ClientConnectionException("Соединение с брокером сообщений не установлено");
    }

    private void connectToBroker() throws IOException, TimeoutException {
        ConnectionFactory connectionFactory = getConnectionFactory();

        connection = connectionFactory.newConnection();
        Channel channel = connection.createChannel();

        // Runs once for each delivered message. Any exception while parsing, converting or
        // notifying listeners is caught and logged with the raw body, so a bad message is dropped
        // without stopping consumption.
        DeliverCallback deliverCallback = (consumerTag, delivery) -> {
            try {
                log.debug("Получено сообщение об инциденте: {}", new String(delivery.getBody(), StandardCharsets.UTF_8));

                RkvpgIncidents rkvpgIncidents = convertIncidents(delivery);

                listeners.forEach(listener -> listener.collect(rkvpgIncidents));
            } catch (Exception e) {
                log.error("Ошибка чтения данных об инциденте: {}", new String(delivery.getBody(), StandardCharsets.UTF_8));
            }
        };

        // Auto-acknowledge is true, so the broker treats each message as handled once it is
        // delivered, even if the callback then fails. The cancel callback does nothing.
        channel.basicConsume(properties.getRkvpgQueueName(), true, deliverCallback, consumerTag -> {
        });
    }

    private RkvpgIncidents convertIncidents(Delivery delivery) throws JsonProcessingException {
        FrontierIncidents frontierIncidents = parseDelivery(delivery);

        return RkvpgConverter.convert(frontierIncidents, properties, systemSettings);
    }

    private FrontierIncidents parseDelivery(Delivery delivery) throws JsonProcessingException {
        String message = new String(delivery.getBody(), StandardCharsets.UTF_8);

        return objectMapper.readValue(message, FrontierIncidents.class);
    }

    private ConnectionFactory getConnectionFactory() {
        ConnectionFactory connectionFactory = new ConnectionFactory();
        // Host, port and credentials come from the per-device config, while the virtual host comes
        // from application properties shared by all devices.
        connectionFactory.setHost(config.getIp());
        connectionFactory.setPort(config.getPort());
        connectionFactory.setUsername(config.getExtraConfig().getLogin());
        connectionFactory.setPassword(config.getExtraConfig().getPassword());
        connectionFactory.setVirtualHost(properties.getRkvpgVirtualHost());

        return connectionFactory;
    }
}
