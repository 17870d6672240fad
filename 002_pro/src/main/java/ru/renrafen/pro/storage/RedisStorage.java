/*
 * Stores device data records in Redis streams and one device configuration as a JSON string value.
 * A data write builds a key from the configured prefix and an optional device core id, turns every
 * value into a string, creates the consumer group if the key is absent, trims the stream and
 * appends the record. Config writes and reads share one read-write lock, so inside this instance a
 * write never overlaps a read. Every failure reaches callers as StorageException.
 */
package ru.renrafen.pro.storage;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.lettuce.core.RedisBusyException;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.RedisSystemException;
import org.springframework.data.redis.connection.stream.MapRecord;
import org.springframework.data.redis.connection.stream.RecordId;
import org.springframework.data.redis.connection.stream.StreamRecords;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Repository;

import ru.renrafen.pro.properties.RedisProperties;
import ru.renrafen.utils.DevicesConfig;

@Repository
public class RedisStorage implements Storage {

    private static final Logger log = LoggerFactory.getLogger(RedisStorage.class);

    private final StringRedisTemplate redisTemplate;
    private final RedisProperties properties;
    private final ObjectMapper objectMapper;
    /**
     * Used only by writeConfig (exclusive side) and readConfig (shared side); data writes never
     * take it.
     */
    private final ReadWriteLock configLock;

    public RedisStorage(StringRedisTemplate redisTemplate, RedisProperties properties, ObjectMapper objectMapper) {
        this.redisTemplate = redisTemplate;
        this.properties = properties;
        this.objectMapper = objectMapper;
        this.configLock = new ReentrantReadWriteLock();
    }

    @Override
    public String writeData(Map<String, Object> data) throws StorageException {
        // A null device id sends the record to the shared stream key, which has no device segment.
        return writeData(null, data);
    }

    @Override
    public String writeData(Long deviceCoreId, Map<String, Object> data) throws StorageException {
        try {
            // With prefix p and data key name d, device 42 gives p:42:d and a null device gives
            // p:d.
            String streamKey = prepareStreamKey(deviceCoreId, properties.getDataKeyName());
            MapRecord<String, String, String> streamRecord = prepareRecord(streamKey, data);

            // The group check must come before the add, because once the add creates the stream,
            // hasKey is no longer false and no group is made.
            createConsumerGroupInStream(streamKey);
            RecordId recordId = writeToStream(streamKey, streamRecord);
            log.debug("Запись данных в Redis Stream, key={}, recordId={}, data={}",
                    streamKey, recordId.getValue(), data);
            return recordId.getValue();
        } catch (Exception e) {
            throw new StorageException("Не удалось сохранить данные в Redis Stream: " + e.getMessage(), e);
        }
    }

    private String prepareStreamKey(Long deviceCoreId, String postfixKeyName) {
        if (deviceCoreId == null) {
            return generateKeyName(postfixKeyName);
        }
        return generateKeyName(deviceCoreId, postfixKeyName);
    }

    private String generateKeyName(String postfixKeyName) {
        return properties.getPrefixKeyName() + ":" + postfixKeyName;
    }

    private String generateKeyName(Long deviceCoreId, String postfixKeyName) {
        return properties.getPrefixKeyName() + ":" + deviceCoreId + ":" + postfixKeyName;
    }

    private MapRecord<String, String, String> prepareRecord(String streamKey, Map<String, Object> data)
            throws JsonProcessingException {
        // Each entry becomes one stream field with the same key; for example count=5 is stored as
        // the string 5.
        Map<String, String> mapOfStrings = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String valueAsString = convertToJson(entry.getValue());
            mapOfStrings.put(entry.getKey(), valueAsString);
        }
        return StreamRecords.newRecord().ofMap(mapOfStrings).withStreamKey(streamKey);
    }

    private String convertToJson(Object data) throws JsonProcessingException {
        // Strings are kept without the quotes Jackson would add; numbers, maps and other objects
        // go through Jackson.
        if (data instanceof String) {
            return (String) data;
        }
        return objectMapper.writeValueAsString(data);
    }

    private void createConsumerGroupInStream(String streamKey) {
        try {
            // Only a definite false from hasKey leads to creation, and a null result skips it. A
            // busy error for an existing group is logged and swallowed, so the write goes on.
            if (Boolean.FALSE.equals(redisTemplate.hasKey(streamKey))) {
                redisTemplate.opsForStream().createGroup(streamKey, properties.getConsumerGroupName());
                log.debug("Добавлена группа получателей в Redis: {}", properties.getConsumerGroupName());
            }
        } catch (RedisSystemException e) {
            // Spring delivers Lettuce's busy error wrapped; any other error is not swallowed
            if (!(e.getCause() instanceof RedisBusyException)) {
                throw e;
            }
            log.debug("Группа получателей уже существует в Redis: {}", properties.getConsumerGroupName());
        }
    }

    private RecordId writeToStream(String streamKey, MapRecord<String, String, String> streamRecord) {
        // The trim runs before the add, so with a limit of 1000 a full stream is cut to 1000 and
        // then holds 1001 entries once this write finishes.
        redisTemplate.opsForStream().trim(streamKey, properties.getDataRecordsLimit());
        return redisTemplate.opsForStream().add(streamRecord);
    }

    @Override
    public void writeConfig(DevicesConfig config) throws StorageException {
        configLock.writeLock().lock();
        try {
            // The config key never carries a device id, so there is only one configuration per
            // prefix.
            String configKeyName = generateKeyName(properties.getConfigKeyName());
            // DevicesConfig is never a String, so it always goes through Jackson, and set replaces
            // any earlier value.
            String configAsJson = convertToJson(config);
            redisTemplate.opsForValue().set(configKeyName, configAsJson);
            log.debug("Конфигурация сохранена в Redis, key={}, config={}", configKeyName, configAsJson);
        } catch (Exception e) {
            throw new StorageException("Не удалось сохранить конфигурацию в Redis: " + e.getMessage(), e);
        } finally {
            configLock.writeLock().unlock();
        }
    }

    @Override
    public Optional<DevicesConfig> readConfig() throws StorageException {
        configLock.readLock().lock();
        try {
            String configKeyName = generateKeyName(properties.getConfigKeyName());
            String storedConfigAsJson = redisTemplate.opsForValue().get(configKeyName);
            // A missing key makes get return null, which ends up as an empty Optional, the same as
            // an empty string.
            Optional<DevicesConfig> storedConfig = convertConfigFromJson(storedConfigAsJson);
            // An empty result is logged as a new DevicesConfig only for display; the caller still
            // gets the empty Optional.
            log.debug("Сохраненный конфиг из Redis, key={}, config={}", configKeyName, storedConfig.orElseGet(DevicesConfig::new));
            return storedConfig;
        } catch (Exception e) {
            throw new StorageException("Не удалось прочитать сохраненный конфиг из Redis: " + e.getMessage(), e);
        } finally {
            configLock.readLock().unlock();
        }
    }

    private Optional<DevicesConfig> convertConfigFromJson(String configAsJson) throws JsonProcessingException {
        if (configAsJson == null || configAsJson.isEmpty()) {
            return Optional.empty();
        }

        // Malformed JSON fails here, and readConfig reports it as StorageException.
        DevicesConfig config = objectMapper.readValue(configAsJson, DevicesConfig.class);
        return Optional.of(config);
    }

}
