package ru.renrafen.pro.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Range;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import ru.renrafen.pro.properties.RedisProperties;
import ru.renrafen.utils.DevicesConfig;

class RedisStorageTest {

    private final LettuceConnectionFactory factory = new LettuceConnectionFactory("127.0.0.1", 6379);
    private final StringRedisTemplate redis = new StringRedisTemplate(factory);
    private final RedisStorage storage;

    RedisStorageTest() {
        // Starts the Lettuce factory; the template cannot connect before this.
        factory.afterPropertiesSet();
        // JUnit makes one instance per test method, so this cleanup runs before every test.
        redis.delete(redis.keys("storage-test:*"));
        RedisProperties properties = new RedisProperties();
        properties.setPrefixKeyName("storage-test");
        properties.setDataKeyName("data");
        properties.setConfigKeyName("config");
        // With a limit of 2, the first test expects 3 entries after 4 writes.
        properties.setDataRecordsLimit(2L);
        properties.setConsumerGroupName("readers");
        storage = new RedisStorage(redis, properties, new ObjectMapper());
    }

    @AfterEach
    void clean() {
        redis.delete(redis.keys("storage-test:*"));
        // Each instance builds its own factory, so each one is destroyed after its test.
        factory.destroy();
    }

    @Test
    void recordsGoToTheDeviceStreamWithAGroupAndALimit() {
        for (int i = 0; i < 4; i++) {
            storage.writeData(7L, Map.of("indicators", Map.of("count", i)));
        }
        // No device id, so this goes to storage-test:data rather than to a device stream.
        storage.writeData(Map.of("log", "plain text"));

        assertEquals(3, redis.opsForStream().size("storage-test:7:data"));
        // reverseRange gives the newest entry first, so entry 0 is the last write, i = 3, with its
        // nested map stored as JSON text.
        assertEquals(Map.of("indicators", "{\"count\":3}"),
                redis.opsForStream().reverseRange("storage-test:7:data", Range.unbounded()).get(0).getValue());
        assertEquals("readers", redis.opsForStream().groups("storage-test:7:data").get(0).groupName());
        assertEquals(Map.of("log", "plain text"),
                redis.opsForStream().range("storage-test:data", Range.unbounded()).get(0).getValue());
    }

    @Test
    void configRoundTripsUnderTheConfigKey() throws Exception {
        // Before any write the config key does not exist, which gives an empty Optional.
        assertTrue(storage.readConfig().isEmpty());
        DevicesConfig config = new ObjectMapper().readValue("{\"devices\":[{\"deviceCoreId\":6,\"deviceType\":\"doubleBarrier\","
                + "\"ip\":\"127.0.0.1\",\"port\":161,\"extraConfig\":{\"complexDevices\":[{\"uNumber\":\"6\",\"uCode\":\"tl_2W\"}]}}],"
                + "\"systemSettings\":{\"admsPeriod\":60}}", DevicesConfig.class);

        storage.writeConfig(config);

        assertEquals(config, storage.readConfig().orElseThrow());
        // The config is kept as JSON text under prefix:config, nested complexDevices included.
        assertTrue(redis.opsForValue().get("storage-test:config").contains("\"uNumber\":\"6\""));
    }
}
