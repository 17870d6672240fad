/*
 * Checks the RKVPG dimension checks in two ways. RkvpgConverter turns a Frontier case into height
 * and width excess flags, comparing against the DeviceProperties defaults unless SystemSettings
 * override them. Rkvpg.collect sends an incident only when it differs from the last one sent, and
 * after the height-exceeded timeout it sends a reset on a real scheduler.
 */
package ru.renrafen.pro.device.rkvpg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import ru.renrafen.pro.device.AsyncClient;
import ru.renrafen.pro.device.rkvpg.frontier.FrontierIncidents;
import ru.renrafen.pro.device.rkvpg.frontier.RkvpgConverter;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.properties.ProProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.RkvpgIncidents;
import ru.renrafen.utils.DevicesConfig;

class RkvpgTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Defaults: height 4.0 needing reliability 80, width 2.55 needing reliability 80, and a
     * timeout of 30.
     */
    private static DeviceProperties properties() {
        DeviceProperties properties = new DeviceProperties();
        properties.setRkvpgPermittedVehicleHeightDefault(4.0);
        properties.setRkvpgHeightDataReliabilityDefault(80L);
        properties.setRkvpgPermittedVehicleWidthDefault(2.55);
        properties.setRkvpgWidthDataReliabilityDefault(80L);
        properties.setRkvpgHeightExceededTimeoutDefault(30L);
        return properties;
    }

    /**
     * Locale.ROOT makes the doubles print with a dot, so the JSON stays valid; WidthConfidence is
     * fixed at 90.
     */
    private static RkvpgIncidents convert(double heightFact, double heightConfidence, double widthFact,
                                          DevicesConfig.SystemSettings settings) throws Exception {
        FrontierIncidents incidents = JSON.readValue(String.format(java.util.Locale.ROOT,
                "{\"CaseData\":{\"DimensionsViolation\":{\"HeightFact\":%s,\"HeightConfidence\":%s,\"WidthFact\":%s,"
                        + "\"WidthConfidence\":90}}}", heightFact, heightConfidence, widthFact), FrontierIncidents.class);
        return RkvpgConverter.convert(incidents, properties(), settings);
    }

    @Test
    void excessCountsOnlyStrictlyAboveTheLimitsAndSettingsOverrideTheDefaults() throws Exception {
        DevicesConfig.SystemSettings defaults = new DevicesConfig.SystemSettings();
        // 4.2 is above 4.0 with confidence 85, which counts; width 2.55 only equals the limit,
        // which does not.
        assertEquals(RkvpgIncidents.getInstance(1, 0), convert(4.2, 85, 2.55, defaults));
        // Height confidence 80 does not count against reliability 80, so height gives 0, while
        // width 2.6 at confidence 90 gives 1.
        assertEquals(RkvpgIncidents.getInstance(0, 1), convert(4.2, 80, 2.6, defaults));
        assertEquals(RkvpgIncidents.getInstance(0, 0), convert(4.0, 95, 2.0, defaults));

        DevicesConfig.SystemSettings settings = new DevicesConfig.SystemSettings();
        // The settings raise the height limit to 4.5 and the width reliability to 95; fields left
        // unset keep the defaults.
        settings.setPermittedVehicleHeight(4.5);
        settings.setWidthDataReliability(95L);
        assertEquals(RkvpgIncidents.getInstance(0, 0), convert(4.2, 85, 2.6, settings));
        assertEquals(RkvpgIncidents.getInstance(1, 0), convert(4.6, 85, 2.6, settings));
    }

    @Test
    void excessIsResetAfterTheTimeoutAndRepeatsAreNotSent() throws Exception {
        DeviceService deviceService = mock(DeviceService.class);
        ProProperties proProperties = new ProProperties();
        proProperties.setSchedulerPoolSize(1);
        Scheduler scheduler = new Scheduler(proProperties);
        Rkvpg rkvpg = new Rkvpg(properties(), deviceService, scheduler, mock(AsyncClient.class));
        DevicesConfig.SystemSettings settings = new DevicesConfig.SystemSettings();
        // A timeout of 1 replaces the default of 30, so the reset arrives within the three-second
        // verify.
        settings.setHeightExceededTimeout(1L);
        rkvpg.start(JSON.readValue("{\"deviceCoreId\":4,\"deviceType\":\"rkvpg\"}", DevicesConfig.Device.class), settings);

        rkvpg.collect(RkvpgIncidents.getInstance(1, 0));
        // The repeated incident equals the last one sent, so only one message is sent for the
        // pair.
        rkvpg.collect(RkvpgIncidents.getInstance(1, 0));
        verify(deviceService, times(1)).sendIncidents(argThat(m -> m.getDetails().equals(RkvpgIncidents.getInstance(1, 0))));
        verify(deviceService, timeout(3000)).sendIncidents(argThat(m -> m.getDetails().equals(RkvpgIncidents.getNotIncidentInstance())));

        // After the reset, a not-incident equals what was last sent, so the total stays at two
        // messages.
        rkvpg.collect(RkvpgIncidents.getNotIncidentInstance());
        verify(deviceService, times(2)).sendIncidents(argThat(m -> "4".equals(m.getDeviceCoreId())));
        scheduler.shutdown();
    }
}
