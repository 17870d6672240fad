/*
 * Holds Redis key and consumer settings that are bound from the pro.redis prefix. Equality, hashing
 * and the string form all cover the same five fields, so two instances bound from identical
 * configuration compare equal.
 */
package ru.renrafen.pro.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("pro.redis")
public class RedisProperties {
    private String prefixKeyName;
    private String dataKeyName;
    private String configKeyName;
    /**
     * The wrapper Long lets an unset limit stay null, and equals and hashCode treat that null as a
     * distinct value.
     */
    private Long dataRecordsLimit;
    private String consumerGroupName;
}
