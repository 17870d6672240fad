/*
 * Supplies the Jackson converter that serializes controller responses to JSON, with UTF-8 as its
 * default charset; Spring Boot uses this bean instead of its own default Jackson converter.
 */
package ru.renrafen.pro.configuration;

import java.nio.charset.StandardCharsets;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Конфигурация Spring-контроллера
 */
@Configuration
public class ControllerConfiguration {

    /**
     * Настраивает кодировку UTF-8 по умолчанию для JSON-ответов контроллера
     */
    @Bean
    public MappingJackson2HttpMessageConverter mappingJackson2HttpMessageConverter() {
        MappingJackson2HttpMessageConverter messageConverter = new MappingJackson2HttpMessageConverter();
        // UTF-8 applies only when the response content type names no charset; the no-argument
        // constructor builds its own ObjectMapper rather than taking one from the context.
        messageConverter.setDefaultCharset(StandardCharsets.UTF_8);
        return messageConverter;
    }

}
