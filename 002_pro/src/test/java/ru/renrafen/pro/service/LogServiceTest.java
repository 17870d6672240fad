/*
 * Configures LogService with three devices (one at WARN, one at DEBUG, one with no level) and logs
 * through a child of the base logger to see which lines reach Storage. A line is tied to a device
 * by the deviceCoreId=N text in its message and is kept only at or above that device's level. So
 * device 1 keeps its warning but not its info, and device 3, with no level, keeps info. Lines
 * naming no device go to the deviceless writeData. Lines naming device 4, or coming from a logger
 * outside the base, get no device record.
 */
package ru.renrafen.pro.service;

import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;


import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ru.renrafen.pro.properties.LogProperties;
import ru.renrafen.pro.storage.Storage;
import ru.renrafen.utils.DevicesConfig;

class LogServiceTest {

    @Test
    void logLinesGoToTheirDeviceAtTheDevicesLevel() throws Exception {
        String base = "ru.renrafen.pro.service.LogServiceTest";
        LogProperties properties = new LogProperties();
        properties.setBaseLoggerName(base);
        // The pattern makes the stored text "LEVEL message", which the argThat checks compare
        // against.
        properties.setPattern("%level %msg");
        Storage storage = mock(Storage.class);
        LogService logService = new LogService(properties, storage);
        logService.configure(new ObjectMapper().readValue("{\"devices\":[{\"deviceCoreId\":1,\"extraConfig\":{\"logLevel\":\"WARN\"}},"
                + "{\"deviceCoreId\":2,\"extraConfig\":{\"logLevel\":\"DEBUG\"}},{\"deviceCoreId\":3}]}", DevicesConfig.class));
        Logger device = (Logger) LoggerFactory.getLogger(base + ".device");
        // DEBUG on the logger itself lets every line reach LogService, so the dropping seen below
        // is done per device there.
        device.setLevel(Level.DEBUG);
        Logger other = (Logger) LoggerFactory.getLogger("ru.renrafen.other");

        device.info("deviceCoreId=1 info");
        device.warn("deviceCoreId=1 warning");
        device.debug("deviceCoreId=2 debug");
        device.info("deviceCoreId=3 info");
        device.info("deviceCoreId=4 of no configured device");
        device.info("no device at all");
        other.warn("deviceCoreId=1 from another logger");

        verify(storage, times(1)).writeData(eq(1L), argThat(record -> record.get("log").equals("WARN deviceCoreId=1 warning")));
        verify(storage, times(1)).writeData(eq(2L), anyMap());
        verify(storage, times(1)).writeData(eq(3L), argThat(record -> record.get("log").equals("INFO deviceCoreId=3 info")));
        verify(storage, times(3)).writeData(anyLong(), anyMap());
        verify(storage, times(1)).writeData(argThat(record -> record.get("log").equals("INFO no device at all")));

        // After reset no further device record is written: the count stays at three.
        logService.reset();
        device.warn("deviceCoreId=1 after reset");
        verify(storage, times(3)).writeData(anyLong(), anyMap());
        ((Logger) LoggerFactory.getLogger(base)).detachAndStopAllAppenders();
    }
}
