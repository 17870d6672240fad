/*
 * Starts the Spring Boot service and registers the device, log and service property classes as
 * configuration properties, so they are bound from the application configuration and can be
 * injected into its beans.
 */
package ru.renrafen.pro;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;

import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.properties.LogProperties;
import ru.renrafen.pro.properties.ProProperties;

/**
 * Сервис "pro": управление придорожным оборудованием
 */
@SpringBootApplication
@EnableConfigurationProperties({DeviceProperties.class, LogProperties.class, ProProperties.class})
public class ProApplication {

    public static void main(String[] args) {
        SpringApplication.run(ProApplication.class, args);
    }
}
