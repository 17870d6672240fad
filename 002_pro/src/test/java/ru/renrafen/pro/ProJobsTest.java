/*
 * One test for each job of the service, through the whole program: its Spring context with the
 * real Redis and RabbitMQ of this machine and the stand-ins of stubs/ on free loopback ports, fed
 * with the sample configuration and data of stubs/data.
 */
package ru.renrafen.pro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TextNode;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import io.lettuce.core.RedisClient;
import io.lettuce.core.api.sync.RedisCommands;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.mockito.ArgumentCaptor;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockReset;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.domain.Range;
import org.springframework.data.redis.connection.stream.MapRecord;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.client.RestTemplate;

import ru.renrafen.pro.device.DeviceReader;
import ru.renrafen.pro.device.actuator.snmp.ProSnmpClient;
import ru.renrafen.pro.device.vdt.trafficdata.TrafficDataIncidents;
import ru.renrafen.pro.service.DeviceManager;
import ru.renrafen.proxyboss.model.MessageCategory;
import ru.renrafen.stubs.FrontierStub;
import ru.renrafen.stubs.HttpDeviceStub;
import ru.renrafen.stubs.SnmpDeviceStub;
import ru.renrafen.utils.DevicesConfig;

/**
 * Runs the whole application on a random web port. The pro-test prefix keeps its Redis keys apart,
 * and the queue property ties the service to the queue these tests publish to. The short response
 * timeout lets the unanswered Open command in commandsAnswerWithTheirResult end with its timeout
 * text well inside the roughly 30-second wait of awaitRecord.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "pro.redis.prefix-key-name=pro-test",
        "pro.device.command-response-repeat-period=1",
        "pro.device.command-response-timeout=4",
        "pro.device.rkvpg-queue-name=" + ProJobsTest.QUEUE})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ProJobsTest {

    // Passed to the service as its RKVPG queue and also used here to delete that queue and publish
    // to it, so both sides meet on one name.
    static final String QUEUE = "pro-test.rkvpg";
    // Relative to the working directory, whose parent must hold stubs/data for the tests to find
    // their sample files.
    static final String DATA = "../stubs/data/";
    // OID prefix for SNMP values the tests watch and set; the last component they append is the id
    // of the commanded device, as in MODBUS + "6.6" for device 6.
    static final String MODBUS = ".1.3.6.1.4.1.703781103.1.9.1.1.";
    // Second OID prefix, used the same way for boards 11, 12 and 13.
    static final String VSI = ".1.3.6.1.4.1.703781103.1.3.1.1.";
    // Incident message published to the RKVPG queue once before the service starts and twice more
    // in incidentsFromTrafficDataAndFrontier; device 4 is expected to report heightExceeded 1
    // after it.
    static final String INCIDENT = "{\"CaseData\":{\"DimensionsViolation\":{\"WidthFact\":2.4,\"WidthConfidence\":90,"
            + "\"HeightFact\":4.3,\"HeightConfidence\":95}}}";
    // One mapper for the sample files, the configuration written to Redis and the records read
    // back.
    static final ObjectMapper JSON = new ObjectMapper();

    // Static because standIns fills them before the Spring context exists; the tests and
    // stopStandIns use them afterwards.
    static SnmpDeviceStub snmpStub;
    static HttpDeviceStub httpStub;
    static int listenerPort;
    static DevicesConfig config;

    // Calls the service's own REST endpoints on its random port.
    @Autowired
    TestRestTemplate rest;
    @Autowired
    StringRedisTemplate redis;
    @Autowired
    DeviceManager deviceManager;
    // Spy over the service's SNMP client, so the tests can verify heartbeat and notification calls
    // while the real calls still go out; it is reset after each test.
    @SpyBean
    ProSnmpClient proSnmpClient;
    // Spy that is never reset, so exchange calls made by the service's TrafficData jobs before
    // incidentsFromTrafficDataAndFrontier starts still count for that test's verify.
    @SpyBean(reset = MockReset.NONE)
    RestTemplate restTemplate;

    // Finds a port free for both TCP and UDP by binding an ephemeral TCP port and then UDP on the
    // same number. Both sockets close on return, leaving the number for a stub or the service to
    // bind.
    public static int freePort() throws Exception {
        try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(tcp.getLocalPort())) {
            return udp.getLocalPort();
        }
    }

    /** Starts the stand-ins and stores the sample configuration, pointed at them, before the service starts. */
    @DynamicPropertySource
    static void standIns(DynamicPropertyRegistry registry) throws Exception {
        // Three separate ports: one for the SNMP stub, one for the HTTP stub and one for the
        // service's notification listener.
        int snmpPort = freePort();
        int httpPort = freePort();
        listenerPort = freePort();
        // The SNMP stub starts with the values from snmp-seed.txt, and the service reads and
        // overwrites them during the tests.
        snmpStub = new SnmpDeviceStub("127.0.0.1/" + snmpPort);
        snmpStub.seed(Path.of(DATA + "snmp-seed.txt"));
        httpStub = new HttpDeviceStub(httpPort, Path.of(DATA), "operator", "secret", 300);

        // Reads the sample configuration and adjusts it in memory before storing it.
        config = JSON.readValue(new File(DATA + "devices-config.json"), DevicesConfig.class);
        // Sample devices use fixed ports: 16100 is remapped to the SNMP stub's port and 18080 to
        // the HTTP stub's, and any other port is kept as it is.
        for (DevicesConfig.Device device : config.getDevices()) {
            device.setPort(device.getPort() == 16100 ? snmpPort : device.getPort() == 18080 ? httpPort : device.getPort());
        }
        // Sets ERROR as the log level of the fifth listed device;
        // deviceLogsGoToRedisAtTheDeviceLevel expects device 5 to write no INFO log records while
        // device 7 does.
        config.getDevices().get(4).getExtraConfig().setLogLevel("ERROR");
        // Adds camera 15 on a fresh free port where nothing listens. cameraLivenessByHttp
        // therefore expects it to be in complete failure, and startsOneDriverPerStoredDevice
        // expects a Camera driver for it.
        config.getDevices().add(JSON.readValue("{\"deviceCoreId\":15,\"deviceType\":\"ВКФ\",\"ip\":\"127.0.0.1\",\"port\":"
                + freePort() + "}", DevicesConfig.Device.class));
        // Adds device 16 on the SNMP stub with one complex device, uNumber 16. The tests expect it
        // to receive a heartbeat and to report complete failure.
        config.getDevices().add(JSON.readValue("{\"deviceCoreId\":16,\"deviceType\":\"Ш\",\"ip\":\"127.0.0.1\",\"port\":"
                + snmpPort + ",\"extraConfig\":{\"complexDevices\":[{\"uNumber\":\"16\",\"connectType\":\"3\"}]}}",
                DevicesConfig.Device.class));
        // Two seconds, so device 4 reports heightExceeded 0 again, after the height incident, well
        // within one awaitRecord wait.
        config.getSystemSettings().setHeightExceededTimeout(2L);

        // Uses a raw Redis client because the Spring template does not exist yet. Deleting every
        // pro-test key first drops streams left by earlier runs, which awaitRecord would otherwise
        // match.
        RedisClient client = RedisClient.create("redis://127.0.0.1:6379");
        RedisCommands<String, String> commands = client.connect().sync();
        List<String> keys = commands.keys("pro-test:*");
        if (!keys.isEmpty()) {
            commands.del(keys.toArray(new String[0]));
        }
        // Stored under the same prefix the service is configured with;
        // startsOneDriverPerStoredDevice then expects one driver per device in this configuration.
        commands.set("pro-test:config", JSON.writeValueAsString(config));
        client.shutdown();

        // Deletes the queue so that messages left by an earlier run do not reach the service.
        try (Connection connection = rabbit()) {
            connection.createChannel().queueDelete(QUEUE);
        }
        // Published before the service starts, so the service receives this incident once it
        // begins consuming the queue.
        FrontierStub.publish("127.0.0.1", 5672, "guest", "guest", QUEUE, INCIDENT);

        // All three SNMP targets point at the one stub. The listener address, with its udp:
        // prefix, is where notificationsReachTheSnmpClient sends its trap.
        registry.add("pro.snmp.eq-udp-address", () -> "127.0.0.1/" + snmpPort);
        registry.add("pro.snmp.modbus-udp-address", () -> "127.0.0.1/" + snmpPort);
        registry.add("pro.snmp.vsi-udp-address", () -> "127.0.0.1/" + snmpPort);
        registry.add("pro.snmp.listener-udp-address", () -> "udp:127.0.0.1/" + listenerPort);
    }

    // Connects to the local broker with the client's default settings apart from the host; callers
    // must close the connection.
    static Connection rabbit() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        return factory.newConnection();
    }

    // Stops both stubs and deletes the queue, so the broker keeps no messages from this run.
    @AfterAll
    static void stopStandIns() throws Exception {
        snmpStub.close();
        httpStub.close();
        try (Connection connection = rabbit()) {
            connection.createChannel().queueDelete(QUEUE);
        }
    }

    // Reads the whole stream pro-test:<id>:data from its first to its last entry on every call and
    // keeps the values stored under the category's field name. Log values are plain text and are
    // wrapped as text nodes, while the others are parsed as JSON. The list therefore also includes
    // records written during earlier tests.
    List<JsonNode> records(long deviceCoreId, MessageCategory category) throws Exception {
        List<JsonNode> result = new ArrayList<>();
        for (MapRecord<String, Object, Object> record : redis.opsForStream()
                .range("pro-test:" + deviceCoreId + ":data", Range.unbounded())) {
            Object value = record.getValue().get(category.getValue());
            if (value != null) {
                result.add(category == MessageCategory.LOG ? TextNode.valueOf(value.toString()) : JSON.readTree(value.toString()));
            }
        }
        return result;
    }

    // Polls up to 150 times with 200 ms pauses, about 30 seconds, and returns the first matching
    // record in stream order. On timeout, fail throws with the records seen, so the null return is
    // never reached.
    JsonNode awaitRecord(long deviceCoreId, MessageCategory category, Predicate<JsonNode> matches) throws Exception {
        for (int i = 0; i < 150; i++) {
            for (JsonNode record : records(deviceCoreId, category)) {
                if (matches.test(record)) {
                    return record;
                }
            }
            Thread.sleep(200);
        }
        fail("No " + category + " record for device " + deviceCoreId + ": " + records(deviceCoreId, category));
        return null;
    }

    // Compares the requestId field as text; a record without one yields an empty string.
    JsonNode awaitResponse(long deviceCoreId, String requestId) throws Exception {
        return awaitRecord(deviceCoreId, MessageCategory.COMMAND_RESPONSE, r -> requestId.equals(r.path("requestId").asText()));
    }

    // Fails the test unless the endpoint answers 200; the response body is discarded.
    void post(String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        assertEquals(200, rest.postForEntity(path, new HttpEntity<>(json, headers), Void.class).getStatusCodeValue());
    }

    // Both ids are inserted into the JSON unquoted, so callers pass JSON literals: "\"6\"" gives a
    // string id, "13" a number, and "null" leaves the request without an id.
    void command(String deviceCoreId, String requestId, String details) {
        post("/api/v1/device/command", "{\"deviceCoreId\":" + deviceCoreId + ",\"requestId\":" + requestId
                + ",\"details\":" + details + "}");
    }

    /** Waits until the stand-in has been sent a value for the OID, then answers with the applied state. */
    void awaitSetThenApply(String requested, String expected, String applied, String appliedValue) throws Exception {
        // Polls up to 100 times at 100 ms intervals, about 10 seconds, until the service has
        // written the expected value to the requested OID.
        for (int i = 0; i < 100 && !String.valueOf(snmpStub.get(requested)).equals(expected); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, String.valueOf(snmpStub.get(requested)));
        // Writing the applied value with type 'x' is what lets the pending command see its result
        // and answer.
        snmpStub.set(applied, 'x', appliedValue);
    }

    @Test
    void startsOneDriverPerStoredDevice() {
        // The count includes the two devices added in standIns; device 4 must get the Rkvpg driver
        // and camera 15 the Camera driver.
        assertEquals(config.getDevices().size(), deviceManager.getDevices().size());
        assertEquals("Rkvpg", deviceManager.getDevice(4L).getClass().getSimpleName());
        assertEquals("Camera", deviceManager.getDevice(15L).getClass().getSimpleName());
    }

    @Test
    void commandsAnswerWithTheirResult() throws Exception {
        // The command has no requestId, so the response record carries "Без команды" as its
        // requestId.
        command("\"6\"", "null", "{\"deviceStatus\":\"Open\"}");
        assertEquals("Open", awaitResponse(6, "Без команды").path("details").path("deviceStatus").asText());

        // Device 77 is not in the configuration, so the answer is the not-configured error, still
        // written to stream 77.
        command("\"77\"", "\"p3-unknown\"", "{\"deviceStatus\":\"Close\"}");
        assertEquals("Устройство не настроено", awaitResponse(77, "p3-unknown").path("text").asText());

        // The service must first send the close request to the stub, and the response comes back
        // successful only after the applied value is set.
        command("\"6\"", "\"p3-close\"", "{\"deviceStatus\":\"Close\"}");
        awaitSetThenApply(MODBUS + "6.6", "00:00:00:00:02:01:00", MODBUS + "8.6", "00000001 00000000 00020000 FFFFFFFF 00");
        JsonNode closed = awaitResponse(6, "p3-close");
        assertTrue(closed.path("success").asBoolean());
        assertEquals("Close", closed.path("details").path("deviceStatus").asText());

        // Nothing applies the open state, so the command ends with the timeout text after the
        // configured command-response timeout.
        command("\"6\"", "\"p3-open\"", "{\"deviceStatus\":\"Open\"}");
        assertEquals("Достигнут предел ожидания результата", awaitResponse(6, "p3-open").path("text").asText());
    }

    @Test
    void complexDevicesTranslateNamesAndStateBits() throws Exception {
        // Checks that a state name is sent as the expected value for device 8 and for device 5,
        // and that a matching applied value makes each command succeed.
        command("\"8\"", "\"p3a-t8\"", "{\"deviceStatus\":\"Green\"}");
        awaitSetThenApply(MODBUS + "6.8", "00:00:00:00:09:01:00", MODBUS + "8.8", "00000001 00000000 00000050 FFFFFFFF 00");
        assertTrue(awaitResponse(8, "p3a-t8").path("success").asBoolean());

        command("\"5\"", "\"p3a-tlb\"", "{\"deviceStatus\":\"GreenOpen\"}");
        awaitSetThenApply(MODBUS + "6.5", "00:00:00:00:0d:01:00", MODBUS + "8.5", "00000001 00000000 00002010 FFFFFFFF 00");
        assertTrue(awaitResponse(5, "p3a-tlb").path("success").asBoolean());
    }

    @Test
    void imageIndexBoardShowsTheRequestedImage() throws Exception {
        // The device id is a JSON number here, and the status is a list of image indexes; the
        // response echoes that list as details.image.
        command("13", "\"p3b\"", "{\"deviceStatus\":[\"7\"]}");
        awaitSetThenApply(VSI + "5.13", "ff:ff:ff:03:00:07:00:00:00:00:00:00", VSI + "4.13", "03 0007");
        assertEquals("[\"7\"]", awaitResponse(13, "p3b").path("details").path("image").toString());
    }

    @Test
    void stringImageBoardsShowTheirText() throws Exception {
        // Device 10 answers with the message as its image, and the test sets no applied value for
        // it.
        command("10", "\"p3c-tpi\"", "{\"message\":\"STOP\"}");
        assertEquals("STOP", awaitResponse(10, "p3c-tpi").path("details").path("image").asText());

        // Device 12 takes an image index as a string and answers only after the applied value is
        // written to the stub.
        command("12", "\"p3c-zpi\"", "{\"deviceStatus\":\"7\"}");
        awaitSetThenApply(VSI + "5.12", "ff:ff:ff:03:00:07:00:00:00:00:00:00", VSI + "10.12", "0001 03 000F 0000 37");
        assertTrue(awaitResponse(12, "p3c-zpi").path("success").asBoolean());
    }

    @Test
    void stateIsNormalFailedOrUnderLocalControl() throws Exception {
        // Sets the local-control value for board 11 before asking for states. The state request's
        // own response is ignored; the records arrive asynchronously, and the value is put back to
        // 1 at the end because all tests share the stub.
        snmpStub.set(VSI + "11.11", 'i', "2");
        rest.getForEntity("/api/v1/device/state", Void.class);

        awaitRecord(6, MessageCategory.TECHNICAL_STATE, r -> r.path("details").path("state").asText().equals("Нормальная работа"));
        awaitRecord(11, MessageCategory.LOCAL_CONTROL, r -> r.path("details").path("state").asInt() == 1);
        awaitRecord(16, MessageCategory.TECHNICAL_STATE, r -> r.path("details").path("state").asText().equals("Полный отказ"));
        snmpStub.set(VSI + "11.11", 'i', "1");
    }

    @Test
    void heartbeatReachesEveryActuator() {
        // The heartbeat request must reach every complex device and every board; each verify waits
        // up to 30 seconds for its own call.
        rest.getForEntity("/api/v1/device/heartbeat", Void.class);

        for (String uNumber : List.of("5", "6", "7", "8", "16")) {
            verify(proSnmpClient, timeout(30000)).complexHeartbeat(uNumber);
        }
        for (String uNumber : List.of("10", "11", "12", "13")) {
            verify(proSnmpClient, timeout(30000)).boardHeartbeat(uNumber);
        }
    }

    @Test
    void indicatorsAreComputedFromTheDevicesData() throws Exception {
        // No request is sent: the first indicators record of each device comes from the service's
        // own jobs, and the expected values follow from the sample data.
        JsonNode adms = awaitRecord(1, MessageCategory.INDICATORS, r -> true).path("details");
        assertEquals("1200", adms.path("visibility").asText());
        assertEquals("Юго-Запад", adms.path("windDirectionRumb").asText());
        assertEquals("23.0", awaitRecord(9, MessageCategory.INDICATORS, r -> true).path("details").path("boxTemperature").asText());
        assertEquals("30", awaitRecord(3, MessageCategory.INDICATORS, r -> true)
                .path("details").path("summary").path("numberOfVehiclesIn5minutes").asText());
        assertEquals("27", awaitRecord(2, MessageCategory.INDICATORS, r -> true)
                .path("details").path("summary").path("numberOfVehiclesIn5minutes").asText());
    }

    @Test
    void incidentsFromTrafficDataAndFrontier() throws Exception {
        // The details of device 2's first incidents record are a list, and the lanes text of its
        // first entry must read 1/2.
        assertEquals("1/2", awaitRecord(2, MessageCategory.INCIDENTS, r -> true).path("details").get(0)
                .path("trafficAccidentLanes").asText());
        ArgumentCaptor<String> incidentsUrl = ArgumentCaptor.forClass(String.class);
        // Takes the last incidents URL sent through the RestTemplate spy. endDate must be the last
        // parameter, because everything after endDate= is parsed as a LocalDateTime, and it must
        // not lie after the current Moscow time.
        verify(restTemplate, atLeastOnce()).exchange(incidentsUrl.capture(), eq(HttpMethod.GET), any(), eq(TrafficDataIncidents.Incident[].class));
        String endDate = incidentsUrl.getValue().substring(incidentsUrl.getValue().indexOf("endDate=") + 8);
        assertFalse(LocalDateTime.parse(endDate).isAfter(LocalDateTime.now(ZoneId.of("Europe/Moscow"))), incidentsUrl.getValue());

        // Waits for the height flag set by the incident published at startup, then for the flag to
        // clear after the two-second timeout.
        awaitRecord(4, MessageCategory.INCIDENTS, r -> r.path("details").path("heightExceeded").asInt() == 1);
        awaitRecord(4, MessageCategory.INCIDENTS, r -> r.path("details").path("heightExceeded").asInt() == 0);
        // The two identical incidents sent back to back must add exactly one record. The loop
        // waits up to 10 seconds for the first new record, and the extra 500 ms gives a possible
        // second record time to appear before the count is checked.
        int before = records(4, MessageCategory.INCIDENTS).size();
        FrontierStub.publish("127.0.0.1", 5672, "guest", "guest", QUEUE, INCIDENT);
        FrontierStub.publish("127.0.0.1", 5672, "guest", "guest", QUEUE, INCIDENT);
        for (int i = 0; i < 100 && records(4, MessageCategory.INCIDENTS).size() == before; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        assertEquals(before + 1, records(4, MessageCategory.INCIDENTS).size());
    }

    @Test
    void complexDevicesAreCreatedInTheEqAgent() {
        // Checks the value the service wrote to the stub under each uNumber of the complex devices
        // and boards, and a second value written for uNumber 6.
        for (String uNumber : List.of("5", "6", "7", "8", "10", "11", "12", "13")) {
            assertEquals("4", String.valueOf(snmpStub.get(".1.3.6.1.4.1.703781103.1.1.1.1.9." + uNumber)), uNumber);
        }
        assertEquals("tl_2W", String.valueOf(snmpStub.get(".1.3.6.1.4.1.703781103.1.1.1.1.5.6")));
    }

    @Test
    void cameraLivenessByHttp() throws Exception {
        // Camera 14 is expected to be in normal operation, and camera 15, whose port nothing
        // listens on, in complete failure.
        rest.getForEntity("/api/v1/device/state", Void.class);

        awaitRecord(14, MessageCategory.TECHNICAL_STATE, r -> r.path("details").path("state").asText().equals("Нормальная работа"));
        JsonNode failure = awaitRecord(15, MessageCategory.TECHNICAL_STATE, r -> true);
        assertEquals("Полный отказ", failure.path("details").path("state").asText());
    }

    @Test
    void deviceLogsGoToRedisAtTheDeviceLevel() throws Exception {
        // Both commands share one requestId; device 7 must log at INFO level with its id in the
        // text, while device 5 must not.
        command("\"7\"", "\"p10\"", "{\"deviceStatus\":\"Red\"}");
        command("\"5\"", "\"p10\"", "{\"deviceStatus\":\"RedClose\"}");

        awaitRecord(7, MessageCategory.LOG, r -> r.asText().contains("INFO") && r.asText().contains("deviceCoreId=7"));
        // Waiting for device 5's response makes sure its command has been handled before its log
        // records are checked for INFO.
        awaitResponse(5, "p10");
        assertTrue(records(5, MessageCategory.LOG).stream().noneMatch(r -> r.asText().contains("INFO")));
    }

    @Test
    void notificationsReachTheSnmpClient() throws Exception {
        // Builds an SNMPv2c cold-start trap with community public and sends it to the service's
        // listener address; the spy must see a TRAP PDU within 5 seconds.
        PDU trap = new PDU();
        trap.setType(PDU.TRAP);
        trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, SnmpConstants.coldStart));
        CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress("127.0.0.1/" + listenerPort), new OctetString("public"));
        target.setVersion(SnmpConstants.version2c);
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            snmp.send(trap, target);
        }
        verify(proSnmpClient, timeout(5000)).receiveNotification(argThat(pdu -> pdu.getType() == PDU.TRAP));
    }

    // Runs last because it replaces the configuration that the other tests rely on.
    @Test
    @Order(Integer.MAX_VALUE)
    void updateStoresTheConfigAndSkipsARepeatAndABadDevice() throws Exception {
        // Posting the unchanged configuration must keep the very same driver object for device 14.
        DeviceReader camera = deviceManager.getDevice(14L);
        post("/api/v1/config", JSON.writeValueAsString(config));
        assertSame(camera, deviceManager.getDevice(14L));

        // Device 21 has no extraConfig. The update must be stored in Redis and leave two drivers,
        // and device 21 must report the missing extra settings as its technical state message.
        String update = "{\"devices\":[{\"deviceCoreId\":14,\"deviceType\":\"camera\",\"ip\":\"127.0.0.1\",\"port\":1},"
                + "{\"deviceCoreId\":21,\"deviceType\":\"doubleBarrier\",\"ip\":\"127.0.0.1\",\"port\":1}],\"systemSettings\":{}}";
        post("/api/v1/config", update);

        assertEquals(JSON.readTree(update).path("devices").get(1).path("deviceCoreId"),
                JSON.readTree(redis.opsForValue().get("pro-test:config")).path("devices").get(1).path("deviceCoreId"));
        assertEquals(2, deviceManager.getDevices().size());
        assertTrue(awaitRecord(21, MessageCategory.TECHNICAL_STATE, r -> true)
                .path("details").path("message").asText().endsWith("Не указаны экстра настройки"));
    }
}
