/*
 * Defines a StringRedisTemplate for string-keyed, string-valued Redis access over the
 * RedisConnectionFactory found in the context; RedisProperties is enabled for binding alongside
 * it.
 */
package ru.renrafen.pro.configuration;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import ru.renrafen.pro.properties.RedisProperties;

/**
 * Конфигурация Redis
 */
@Configuration
@EnableConfigurationProperties(RedisProperties.class)
public class RedisConfiguration {

    @Bean
    StringRedisTemplate stringRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        StringRedisTemplate template = new StringRedisTemplate();
        // The template cannot run commands without a connection factory. Spring finishes
        // initializing it after this method returns, since the template is an InitializingBean.
        template.setConnectionFactory(redisConnectionFactory);
        return template;
    }

}
