/*
 * Tests how a DoubleBarrier actuator handles commands, using a mocked SNMP client and device
 * service and a real two-thread Scheduler. start builds the barrier for device 6 and stubs every
 * applied-state read to report the current value of appliedCode; stop shuts the scheduler down
 * after each test. Each test sends Message commands through executeCommand and then waits for the
 * matching sendCommandResponse, because answers from scheduled polls arrive on scheduler threads.
 * In these tests code 1 counts as the "Open" state already reached, and code 2 is what a "Close"
 * command writes and what confirms it.
 */
package ru.renrafen.pro.device;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.renrafen.pro.device.actuator.DoubleBarrier;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.properties.ProProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.Message;
import ru.renrafen.utils.DevicesConfig;

class DeviceActuatorTest {

    private final SnmpClient client = mock(SnmpClient.class);
    private final DeviceService deviceService = mock(DeviceService.class);
    /**
     * Shared by every state stub in the class; tests change it mid-run to make a pending command
     * confirm or stay unconfirmed.
     */
    private final AtomicInteger appliedCode = new AtomicInteger(1);
    private Scheduler scheduler;
    private DoubleBarrier barrier;

    @BeforeEach
    void start() throws Exception {
        ProProperties proProperties = new ProProperties();
        proProperties.setSchedulerPoolSize(2);
        scheduler = new Scheduler(proProperties);
        DeviceProperties properties = new DeviceProperties();
        // A short repeat period and timeout keep polling, and the timeout case, within the
        // six-second wait of verifyResponse.
        properties.setCommandResponseRepeatPeriod(1L);
        properties.setCommandResponseTimeout(3L);
        barrier = new DoubleBarrier(properties, deviceService, scheduler, client);
        // thenAnswer rather than thenReturn, so each read sees appliedCode as it is at the moment
        // of the poll.
        when(client.getComplexAppliedState("6")).thenAnswer(invocation -> {
            StateResponse state = new StateResponse();
            state.setCommandCode(appliedCode.get());
            return state;
        });
        // The single complex device has uNumber "6", the id the client is stubbed and verified
        // with; settings are passed as null.
        barrier.start(new ObjectMapper().readValue("{\"deviceCoreId\":6,\"deviceType\":\"doubleBarrier\","
                + "\"extraConfig\":{\"complexDevices\":[{\"uNumber\":\"6\"}]}}", DevicesConfig.Device.class), null);
    }

    @AfterEach
    void stop() {
        // Stops the scheduled polls so they cannot answer into the next test's mocks.
        scheduler.shutdown();
    }

    /**
     * requestId may be null; deviceStatus is the target state the barrier compares with the
     * applied code.
     */
    private static Message command(String requestId, String deviceStatus) {
        Message command = new Message();
        command.setDeviceCoreId("6");
        command.setRequestId(requestId);
        command.setDetails(Map.of("deviceStatus", deviceStatus));
        return command;
    }

    /**
     * Waits up to 6000 ms for a response with this request id and success flag; text is matched as
     * a prefix, and null skips the text check.
     */
    private void verifyResponse(String requestId, boolean success, String text) {
        verify(deviceService, timeout(6000)).sendCommandResponse(argThat(response -> requestId.equals(response.getRequestId())
                && response.getSuccess() == success && (text == null || response.getText().startsWith(text))));
    }

    @Test
    void withoutRequestIdOrWithTheTargetReachedItAnswersAtOnce() {
        barrier.executeCommand(command(null, "Close"));
        barrier.executeCommand(command("r1", "Open"));

        verifyResponse("Без команды", true, null);
        verifyResponse("r1", true, null);
        // Neither command is written to the device: the first has no request id, and the second
        // asks for Open while code 1 is already applied.
        verify(client, never()).executeCommand(any(), anyInt());
    }

    @Test
    void repeatIsIgnoredAndAReplacedCommandGetsItsError() {
        barrier.executeCommand(command("r1", "Close"));
        // The same request id again is ignored, so code 2 is written only once.
        barrier.executeCommand(command("r1", "Close"));
        verify(client, times(1)).executeCommand("6", 2);

        // A new id replaces r1, which fails with the interruption text, and code 2 is written a
        // second time for r2.
        barrier.executeCommand(command("r2", "Close"));
        verifyResponse("r1", false, "Получена новая команда, текущая команда прервана");
        appliedCode.set(2);
        verifyResponse("r2", true, null);
        verify(client, times(2)).executeCommand("6", 2);
    }

    @Test
    void unconfirmedCommandTimesOutAndAFailedReadIsAnError() {
        // appliedCode stays 1, so the Close is never confirmed and r1 ends with the timeout text.
        barrier.executeCommand(command("r1", "Close"));
        verifyResponse("r1", false, "Достигнут предел ожидания результата");

        // When the state read throws, the response carries the exception's message as its text.
        when(client.getComplexAppliedState("6")).thenThrow(new ClientConnectionException("Время ожидания ответа вышло"));
        barrier.executeCommand(command("r2", "Close"));
        verifyResponse("r2", false, "Время ожидания ответа вышло");
    }

    @Test
    void aFailedReadKeepsThePendingCommandAndAPollFinishesBeforeANewCommand() throws Exception {
        barrier.executeCommand(command("r1", "Close"));
        // The next read fails once and then goes back to reporting appliedCode.
        when(client.getComplexAppliedState("6")).thenThrow(new ClientConnectionException("Время ожидания ответа вышло"))
                .thenAnswer(invocation -> {
                    StateResponse state = new StateResponse();
                    state.setCommandCode(appliedCode.get());
                    return state;
                });
        // The failed read is charged to r2, which fails at once, while r1 stays pending and
        // succeeds once code 2 is reported.
        barrier.executeCommand(command("r2", "Open"));
        verifyResponse("r2", false, "Время ожидания ответа вышло");
        appliedCode.set(2);
        verifyResponse("r1", true, null);

        // r4 arrives while the poll of r3 waits for its answer, which then fails
        Semaphore polling = new Semaphore(0);
        Semaphore answer = new Semaphore(0);
        // Counts calls on this stub; the second call signals polling, blocks until answer is
        // released and then throws.
        AtomicInteger reads = new AtomicInteger();
        when(client.getComplexAppliedState("6")).thenAnswer(invocation -> {
            if (reads.incrementAndGet() == 2) {
                polling.release();
                answer.acquireUninterruptibly();
                throw new ClientConnectionException("Нет ответа");
            }
            StateResponse state = new StateResponse();
            state.setCommandCode(appliedCode.get());
            return state;
        });
        // r3 asks for Open while code 2 is applied, so it stays pending; the test waits until the
        // blocking read has begun.
        barrier.executeCommand(command("r3", "Open"));
        polling.acquire();
        // Sent on its own thread, so the test can release the blocked read even if executeCommand
        // waits for the poll to end.
        Thread fourth = new Thread(() -> barrier.executeCommand(command("r4", "Open")));
        fourth.start();
        // Gives r4 time to reach the barrier while the read of r3 is still blocked.
        Thread.sleep(300);
        answer.release();
        fourth.join(3000);
        // Code 1 is Open, so once the failed poll has ended r3 with an error, r4 is confirmed.
        appliedCode.set(1);
        verifyResponse("r3", false, "Не удалось получить результат команды");
        verifyResponse("r4", true, null);
    }
}
