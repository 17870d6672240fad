/*
 * Binds pro.scheduler-pool-size; Lombok @Data supplies the accessors, equals, hashCode and
 * toString.
 */
package ru.renrafen.pro.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("pro")
public class ProProperties {
    private Integer schedulerPoolSize;
}
