/*
 * Provides a RestTemplate bean built from Spring Boot's RestTemplateBuilder, so it takes the
 * message converters and customizers the application has configured.
 */
package ru.renrafen.pro.configuration;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * Конфигурация HTTP-клиента устройств (JSON и XML)
 */
@Configuration
public class RestTemplateConfiguration {

    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder) {
        return restTemplateBuilder.build();
    }
}
