/*
 * Holds five string settings bound from pro.log; Lombok generates the getters and setters that the
 * Spring binder and callers use.
 */
package ru.renrafen.pro.properties;

import lombok.Getter;
import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Getter
@Setter
@ConfigurationProperties("pro.log")
public class LogProperties {
    private String baseLoggerName;
    private String springExcludedLoggerName;
    private String deviceRootLogger;
    private String pattern;
    private String categoryName;
}
