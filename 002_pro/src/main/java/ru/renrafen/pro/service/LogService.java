/*
 * Routes log events from a configured base logger into the Storage backend, applying a per-device
 * minimum level. The constructor attaches a RedisAppender to the base logger, built with a pattern
 * encoder and a logger-name filter. The appender holds the configLevels map by reference, so
 * levels filled in by configure and emptied by reset take effect on the next event without
 * re-registering anything. Each event is encoded to text, and its deviceCoreId tag is parsed from
 * that text. Its level is then checked against that device's level, and the text is written to
 * storage under a LOG-category key.
 */
package ru.renrafen.pro.service;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.renrafen.pro.properties.LogProperties;
import ru.renrafen.pro.storage.Storage;
import ru.renrafen.pro.storage.StorageException;
import ru.renrafen.proxyboss.model.MessageCategory;
import ru.renrafen.utils.DevicesConfig;

@Component
public class LogService implements ConfigurableService {
    private static final Logger log = LoggerFactory.getLogger(LogService.class);
    /**
     * Keyed by deviceCoreId and concurrent because configure and reset write it while any logging
     * thread may read it inside the appender.
     */
    private final Map<Long, Level> configLevels = new ConcurrentHashMap<>();

    public LogService(LogProperties logProperties, Storage storage) {
        // The cast relies on SLF4J being bound to Logback, since addAppender exists only on the
        // Logback logger class.
        ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(logProperties.getBaseLoggerName());

        LoggerContext loggerContext = logger.getLoggerContext();
        RedisAppender appender = getAppender(loggerContext, logProperties, storage);
        logger.addAppender(appender);

        log.debug("Настроен обработчик записи журнала сообщений в бд redis");
    }

    @Override
    public void configure(DevicesConfig config) {
        List<DevicesConfig.Device> devices = config.getDevices();
        // Each device overwrites any earlier entry for its id, while devices absent from the new
        // config keep their old level unless reset emptied the map first.
        devices.forEach(device -> {
            setLevel(device.getDeviceCoreId(), device);
        });

        log.debug("Настроены уровни записи журнала сообщений");
    }

    private RedisAppender getAppender(LoggerContext loggerContext, LogProperties logProperties, Storage storage) {
        PatternLayoutEncoder encoder = getEncoder(loggerContext, logProperties.getPattern());
        LoggerFilter filter = getLoggerFilter(logProperties.getBaseLoggerName());

        // Passing configLevels itself rather than a copy is what lets later configure and reset
        // calls reach the already running appender.
        RedisAppender redisAppender = new RedisAppender(encoder, storage, configLevels);
        redisAppender.setContext(loggerContext);
        redisAppender.addFilter(filter);
        // AppenderBase ignores events until start has been called, so the appender is started
        // before the constructor attaches it.
        redisAppender.start();

        return redisAppender;
    }

    private PatternLayoutEncoder getEncoder(LoggerContext loggerContext, String pattern) {
        PatternLayoutEncoder ple = new PatternLayoutEncoder();
        ple.setPattern(pattern);
        // UTF-8 here must match the charset encodeEvent uses to turn the encoded bytes back into a
        // String.
        ple.setCharset(StandardCharsets.UTF_8);
        ple.setContext(loggerContext);
        ple.start();

        return ple;
    }

    private LoggerFilter getLoggerFilter(String loggerName) {
        LoggerFilter filter = new LoggerFilter(loggerName);
        filter.start();

        return filter;
    }

    private void setLevel(Long deviceCoreId, DevicesConfig.Device device) {
        try {
            // Level.toLevel returns INFO for a null or unrecognised name such as "verbose", while
            // the catch below covers a device whose getExtraConfig returns null.
            Level newLevel = Level.toLevel(device.getExtraConfig().logLevel, Level.INFO);
            configLevels.put(deviceCoreId, newLevel);
        } catch (NullPointerException e) {
            configLevels.put(deviceCoreId, Level.INFO);
            log.debug("Уровень записи журнала сообщений не указан для устройства id={}, применен уровень по умолчанию: {}",
                    device.getDeviceCoreId(), Level.INFO);
        }
    }

    @Override
    public void reset() {
        configLevels.clear();
        log.debug("Уровни записи журнала сообщений сброшены");
    }

    @Override
    public void shutdown() {
        reset();
        log.debug("Обработчик записи журнала сообщений остановлен");
    }

    private static class LoggerFilter extends Filter<ILoggingEvent> {
        private final String baseLoggerName;

        public LoggerFilter(String baseLoggerName) {
            this.baseLoggerName = baseLoggerName;
        }

        @Override
        public FilterReply decide(ILoggingEvent iLoggingEvent) {
            // Matching is by substring, so with a base name of "ru.renrafen.pro" an event from
            // "ru.renrafen.pro.device.X" gets NEUTRAL and goes on to the appender, while any other
            // logger is denied.
            if (iLoggingEvent.getLoggerName().contains(baseLoggerName)) {
                return FilterReply.NEUTRAL;
            }

            return FilterReply.DENY;
        }
    }

    private static class RedisAppender extends AppenderBase<ILoggingEvent> {
        private static final Logger log = LoggerFactory.getLogger(RedisAppender.class);

        private final PatternLayoutEncoder encoder;
        private final Storage storage;
        private final Map<Long, Level> levels;

        public RedisAppender(PatternLayoutEncoder encoder, Storage storage, Map<Long, Level> levels) {
            this.encoder = encoder;
            this.storage = storage;
            this.levels = levels;
        }

        @Override
        protected void append(ILoggingEvent iLoggingEvent) {
            try {
                // The id is searched for in the encoded text, not the raw message, so it is found
                // only if the configured pattern renders the part that carries deviceCoreId.
                String encodedEvent = encodeEvent(iLoggingEvent);
                Long deviceCoreId = parseDeviceCoreId(encodedEvent);

                if (isLevelAllowed(deviceCoreId, iLoggingEvent)) {
                    // Map.of gives an immutable single-entry map keyed by the LOG category value.
                    Map<String, Object> logMessage = Map.of(
                            MessageCategory.LOG.getValue(), encodedEvent
                    );
                    writeLogToStorage(deviceCoreId, logMessage);
                }
            } catch (StorageException e) {
                // Storage failures are logged here and not rethrown, so a failed write does not
                // reach the code that logged the event.
                log.error("Не удалось сделать запись журнала сообщений в бд redis: {}", e.getMessage(), e);
            }
        }

        private boolean isLevelAllowed(Long deviceCoreId, ILoggingEvent iLoggingEvent) {
            Level deviceLevel = deviceCoreId == null ? Level.INFO : this.levels.get(deviceCoreId);
            Level eventLevel = iLoggingEvent.getLevel();

            // An event passes when its level is at least the device's: for a device set to WARN,
            // ERROR and WARN events are stored and INFO is skipped. An event naming no device is
            // held to INFO, the level configure gives by default.
            return eventLevel.isGreaterOrEqual(deviceLevel);
        }

        private Long parseDeviceCoreId(String message) {
            // The first occurrence wins, so in "a deviceCoreId=42 deviceCoreId=7" the result is
            // 42. Only digits match, and a digit run too long for a long makes parseLong throw
            // NumberFormatException. Text without the tag gives null.
            Pattern pattern = Pattern.compile("deviceCoreId=(\\d+)");
            Matcher matcher = pattern.matcher(message);

            if (!matcher.find()) {
                return null;
            }

            return Long.parseLong(matcher.group(1));
        }

        private String encodeEvent(ILoggingEvent event) {
            byte[] encodedMessage = encoder.encode(event);
            return new String(encodedMessage, StandardCharsets.UTF_8);
        }

        private void writeLogToStorage(Long deviceCoreId, Map<String, Object> logMessage) throws StorageException {
            // A null id selects the storage overload that takes no device key.
            if (deviceCoreId == null) {
                storage.writeData(logMessage);
            } else {
                storage.writeData(deviceCoreId, logMessage);
            }
        }
    }
}
