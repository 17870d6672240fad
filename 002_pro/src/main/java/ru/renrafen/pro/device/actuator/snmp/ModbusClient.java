/*
 * Talks to a Modbus agent over SNMP. sendCommand packs a command counter and command code into
 * bytes and writes them with a SET to one module's request column. heartbeat, getState,
 * getTechnicalState and getAppliedState issue GETs against the request, response and state
 * columns. Every public call builds its PDU with a private create method and hands it to sendPdu,
 * the single place that sends, pauses, and turns timeouts and agent error statuses into
 * exceptions. The injected Snmp session must be listening before any send, so the constructor
 * starts it and close shuts it down.
 */
package ru.renrafen.pro.device.actuator.snmp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.renrafen.pro.device.ClientConnectionException;
import ru.renrafen.pro.device.ClientException;

/**
 * Работа с агентом modbus через snmp протокол
 */
@Component
public class ModbusClient {

    private static final Logger log = LoggerFactory.getLogger(ModbusClient.class);

    /**
     * Each prefix ends with a dot, so appending a module's uNumber yields the full instance OID,
     * e.g. MODBUS_STATE + "7".
     */
    public static final String MODBUS_ID = ".1.3.6.1.4.1.703781103.1.9.1.1.1.";
    public static final String MODBUS_CODE = ".1.3.6.1.4.1.703781103.1.9.1.1.2.";
    public static final String MODBUS_DEVICE_ROW_VERSION = ".1.3.6.1.4.1.703781103.1.9.1.1.3.";
    public static final String MODBUS_FIRST_INPUT_ADDR = ".1.3.6.1.4.1.703781103.1.9.1.1.4.";
    public static final String MODBUS_FIRST_HOLD_ADDR = ".1.3.6.1.4.1.703781103.1.9.1.1.5.";

    /**
     * Commands are written to the request column, and the state column is the value every GET here
     * checks.
     */
    public static final String MODBUS_REQUEST = ".1.3.6.1.4.1.703781103.1.9.1.1.6.";
    public static final String MODBUS_RESPONSE = ".1.3.6.1.4.1.703781103.1.9.1.1.7.";
    public static final String MODBUS_STATE = ".1.3.6.1.4.1.703781103.1.9.1.1.8.";

    /**
     * Used by convertCommandToByteArray: eight hex digits for the byte-reversed counter, two for
     * the command code, then the fixed flag digits.
     */
    public static final String COMMAND_COUNTER_FORMAT = "%08X";
    public static final String COMMAND_FORMAT = "%02X";
    public static final String COMMAND_FLAG = "0100";

    /**
     * Shared by all calls; sendPdu is synchronized on this instance, so only one request uses the
     * session at a time.
     */
    private final Snmp snmp;
    private final CommunityTarget<UdpAddress> communityTarget;

    private final ReentrantLock lock = new ReentrantLock();

    public ModbusClient(@Qualifier("proSnmp") Snmp snmp,
                        @Qualifier("modbusCommunityTarget") CommunityTarget<UdpAddress> communityTarget) {
        this.snmp = snmp;
        this.communityTarget = communityTarget;

        // Listening is what lets snmp.send receive replies; if the transport cannot be opened, the
        // ClientException aborts creation of the component.
        try {
            snmp.listen();
            log.debug("Modbus клиент запущен");
        } catch (IOException e) {
            throw new ClientException("Не удалось запустить клиент modbus: " + e.getMessage(), e);
        }
    }

    /**
     * Передача команды модулю modbus
     *
     * @param uNumber        уникальный номер модуля Modbus
     * @param commandCounter счетчик команд
     * @param command        команда подлежащая исполнению на модуле MODBUS
     */
    public void sendCommand(String uNumber, Integer commandCounter, Integer command) {
        // A missing reply or a nonzero error status already becomes an exception inside sendPdu;
        // only an IOException from the send is rewrapped here, tagged with the uNumber.
        try {
            byte[] commandAsBytes = convertCommandToByteArray(commandCounter, command);
            PDU commandPdu = createCommandPdu(uNumber, commandAsBytes);
            PDU response = sendPdu(commandPdu);
            if (response.getErrorStatus() > 0) {
                throw new ClientCommandErrorException("Команда выполнена с ошибкой: " + response.getErrorStatusText() + "(" + response.getErrorStatus() + ")");
            }
        } catch (IOException e) {
            throw new ClientException("Ошибка во время передачи команды uNumber=" + uNumber + ": " + e.getMessage(), e);
        }
    }

    /**
     * Преобразование группы параметров команды в массив байт
     * (счетчик в little-endian, код команды, флаг)
     */
    private byte[] convertCommandToByteArray(Integer commandCounter, Integer command) {
        // Example: counter 1 and command 3 give reverseBytes(1) = 0x01000000, so "01000000" + "03"
        // + "0100" = "01000000030100", fourteen hex digits for seven bytes with the counter's low
        // byte first. A code above 255 or below zero no longer fits two digits (-1 formats as
        // "FFFFFFFF"), which lengthens the string and shifts the flag. A null counter throws
        // NullPointerException when unboxed.
        String commandCountNumberAsLittleEndianString = String.format(COMMAND_COUNTER_FORMAT, Integer.reverseBytes(commandCounter));
        String commandNumberAsHexString = String.format(COMMAND_FORMAT, command);
        String commandAsString = commandCountNumberAsLittleEndianString + commandNumberAsHexString + COMMAND_FLAG;
        return Utils.decodeHexString(commandAsString);
    }

    /**
     * Формирование PDU для отправки команды
     */
    private PDU createCommandPdu(String uNumber, byte[] commandAsBytes) {
        PDU pdu = new PDU();
        // The bytes travel as one OctetString bound to this module's request OID, sent as a SET so
        // the agent stores the command.
        pdu.add(new VariableBinding(new OID(MODBUS_REQUEST + uNumber), new OctetString(commandAsBytes)));
        pdu.setType(PDU.SET);
        return pdu;
    }

    public void close() {
        try {
            // Closes the session that every send uses; a failure to close is rethrown as
            // ClientException.
            snmp.close();
            log.debug("Modbus клиент остановлен");
        } catch (IOException e) {
            throw new ClientException("Не удалось корректно завершить работу клиента modbus: " + e.getMessage(), e);
        }
    }

    /**
     * Отправка сигнала heartbeat модулю modbus
     */
    public void heartbeat(String uNumber) {
        // Any failure, including a timeout or an error status, is only logged, so a heartbeat
        // never throws to its caller, and the reply is discarded.
        try {
            PDU heartbeatPdu = createHeartbeatPdu(uNumber);
            sendPdu(heartbeatPdu);
        } catch (Exception e) {
            log.error("Ошибка heartbeat для uNumber={}. {}", uNumber, e);
        }
    }

    /**
     * Формирование PDU для отправки heartbeat
     */
    private PDU createHeartbeatPdu(String uNumber) {
        PDU pdu = new PDU();
        // Reads only the state column; the returned value is not examined.
        pdu.add(new VariableBinding(new OID(MODBUS_STATE + uNumber)));
        pdu.setType(PDU.GET);
        return pdu;
    }

    /**
     * Запрос состояния исполнительного устройства
     */
    public PDU getState(String uNumber) {
        try {
            // The agent's marker for a missing row, which snmp4j prints as "noSuchInstance", is
            // treated as the agent having lost the device. Otherwise the whole response PDU is
            // returned for the caller to pick values from.
            PDU statePdu = createStatePdu(uNumber);
            PDU response = sendPdu(statePdu);
            String state = String.valueOf(response.getVariable(new OID(MODBUS_STATE + uNumber)));
            if (state.equals("noSuchInstance")) {
                throw new ClientConnectionException("Агенту modbus не удалось установить связь с устройством");
            }
            return response;
        } catch (IOException e) {
            throw new ClientException("Ошибка во время запроса состояния uNumber=" + uNumber + ": " + e.getMessage(), e);
        }
    }

    /**
     * Формирование PDU для запроса состояния
     */
    private PDU createStatePdu(String uNumber) {
        PDU pdu = new PDU();
        // Three bindings, all for the same uNumber; getState looks up the state value by OID
        // rather than by position.
        pdu.add(new VariableBinding(new OID(MODBUS_REQUEST + uNumber)));
        pdu.add(new VariableBinding(new OID(MODBUS_RESPONSE + uNumber)));
        pdu.add(new VariableBinding(new OID(MODBUS_STATE + uNumber)));
        pdu.setType(PDU.GET);
        return pdu;
    }

    /**
     * Отправка пакета агенту modbus; после отправки выдерживается технологическая пауза
     */
    private synchronized PDU sendPdu(PDU pdu) throws IOException {
        // Callers queue on this method's monitor and each holds it through the one-second pause,
        // so at most one request per second leaves this client. snmp.send blocks until a reply
        // arrives or the target's timeout expires, in which case getResponse is null.
        log.debug("Запрос к агенту modbus: {}", pdu);

        ResponseEvent<UdpAddress> responseEvent = snmp.send(pdu, communityTarget);
        PDU response = responseEvent.getResponse();

        try {
            // The pause runs before the reply is checked, so timeouts and error replies also wait
            // a full second; an interrupt is logged, its flag set again, and the method carries on.
            TimeUnit.MILLISECONDS.sleep(1000);
        } catch (InterruptedException e) {
            log.error("Технологическая пауза прервана: {}", e.getMessage(), e);
            Thread.currentThread().interrupt();
        }

        log.debug("Ответ от агента modbus: {}", response);

        // A null reply means the request timed out.
        if (response == null) {
            throw new ClientConnectionException("Время ожидания ответа от агента modbus вышло");
        }

        // Any nonzero SNMP error status, for example from a refused SET, becomes
        // ClientCommandErrorException.
        if (response.getErrorStatus() > 0) {
            throw new ClientCommandErrorException("Команда выполнена с ошибкой: " + response.getErrorStatusText() + "(" + response.getErrorStatus() + ")");
        }

        return response;
    }

    /**
     * Запрос технического состояния исполнительного устройства
     */
    public PDU getTechnicalState(String uNumber) {
        try {
            // Same check as getState, but the request carries only the state column, so the
            // returned PDU holds that single binding.
            PDU statePdu = createTechnicalStatePdu(uNumber);
            PDU response = sendPdu(statePdu);
            String state = String.valueOf(response.getVariable(new OID(MODBUS_STATE + uNumber)));
            if (state.equals("noSuchInstance")) {
                throw new ClientConnectionException("Агенту modbus не удалось установить связь с устройством");
            }
            return response;
        } catch (IOException e) {
            throw new ClientException("Ошибка во время запроса технического состояния uNumber=" + uNumber + ": " + e.getMessage(), e);
        }
    }

    /**
     * Формирование PDU для отправки запроса технического состояния
     */
    private PDU createTechnicalStatePdu(String uNumber) {
        PDU pdu = new PDU();
        // Identical to createAppliedStatePdu; both send one GET on the state column.
        pdu.add(new VariableBinding(new OID(MODBUS_STATE + uNumber)));
        pdu.setType(PDU.GET);
        return pdu;
    }

    /**
     * Запрос прикладного состояния исполнительного устройства
     */
    public PDU getAppliedState(String uNumber) {
        try {
            // Same flow and noSuchInstance check as getTechnicalState, with its own message when
            // the send fails.
            PDU statePdu = createAppliedStatePdu(uNumber);
            PDU response = sendPdu(statePdu);
            String state = String.valueOf(response.getVariable(new OID(MODBUS_STATE + uNumber)));
            if (state.equals("noSuchInstance")) {
                throw new ClientConnectionException("Агенту modbus не удалось установить связь с устройством");
            }
            return response;
        } catch (IOException e) {
            throw new ClientException("Ошибка во время запроса прикладного состояния uNumber=" + uNumber + ": " + e.getMessage(), e);
        }
    }

    /**
     * Формирование PDU для отправки запроса прикладного состояния
     */
    private PDU createAppliedStatePdu(String uNumber) {
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(MODBUS_STATE + uNumber)));
        pdu.setType(PDU.GET);
        return pdu;
    }
}
