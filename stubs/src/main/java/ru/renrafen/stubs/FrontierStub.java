/*
 * Stand-in, not the Frontier system: declares the RKVPG queue on RabbitMQ and publishes one
 * incident JSON (the shape of FrontierIncidents) to it, as Frontier does for a measured vehicle.
 *
 * Usage: FrontierStub <host> <port> <login> <password> <queue> <incident JSON file or JSON text>
 */
package ru.renrafen.stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

public class FrontierStub {

    public static void main(String[] args) throws Exception {
        String incident = args[5].trim().startsWith("{") ? args[5] : Files.readString(Path.of(args[5]));
        publish(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4], incident);
        System.out.println("Published to " + args[4] + ": " + incident);
    }

    public static void publish(String host, int port, String login, String password, String queue, String incident) throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(host);
        factory.setPort(port);
        factory.setUsername(login);
        factory.setPassword(password);
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.queueDeclare(queue, true, false, false, null);
            channel.basicPublish("", queue, null, incident.getBytes(StandardCharsets.UTF_8));
        }
    }
}
