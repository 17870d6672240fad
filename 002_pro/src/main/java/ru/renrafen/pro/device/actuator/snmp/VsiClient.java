/*
 * Talks to one SNMP agent to read status values and push display commands for a board addressed by
 * uNumber. Each public method builds a PDU with a create helper. The PDU's OIDs are one of the
 * VSI_ column prefixes with uNumber appended as the instance suffix. The helper hands the PDU to
 * sendPdu, which is the only path to the network: it is synchronized, sends and waits for the
 * reply, pauses one second, and turns a missing reply or a nonzero error status into exceptions.
 * The constructor starts listening before any request can be sent, and close ends the shared
 * session.
 */
package ru.renrafen.pro.device.actuator.snmp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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

@Component
public class VsiClient {

    private static final Logger log = LoggerFactory.getLogger(VsiClient.class);
    /**
     * Column prefixes that end in a dot, so every request appends uNumber to form the instance
     * OID; for example, VSI_MESSAGE_CODE + "12" is the VSI_MESSAGE_CODE prefix followed by 12.
     */
    public static final String VSI_ID = ".1.3.6.1.4.1.703781103.1.3.1.1.1.";
    public static final String VSI_CODE = ".1.3.6.1.4.1.703781103.1.3.1.1.2.";
    public static final String VSI_DEVICE_ROW_VERSION = ".1.3.6.1.4.1.703781103.1.3.1.1.3.";
    public static final String VSI_MESSAGE_CODE = ".1.3.6.1.4.1.703781103.1.3.1.1.4.";
    public static final String VSI_MESSAGE_ACTIVATION_CODE = ".1.3.6.1.4.1.703781103.1.3.1.1.5.";
    public static final String VSI_DMS_ACTIVATE_MSG_ERROR = ".1.3.6.1.4.1.703781103.1.3.1.1.6.";
    public static final String VSI_SHORT_ERROR_STATUS = ".1.3.6.1.4.1.703781103.1.3.1.1.7.";
    public static final String VSI_DMS_MULTI_SYNTAX_ERROR = ".1.3.6.1.4.1.703781103.1.3.1.1.8.";
    public static final String VSI_TIME = ".1.3.6.1.4.1.703781103.1.3.1.1.9.";
    public static final String VSI_DEFINE_MESSAGE = ".1.3.6.1.4.1.703781103.1.3.1.1.10.";
    public static final String VSI_CONTROL_MODE = ".1.3.6.1.4.1.703781103.1.3.1.1.11.";

    /**
     * One session shared by every request; it is opened for listening in the constructor and
     * closed in close, so close belongs after all calls have finished.
     */
    private final Snmp snmp;
    /**
     * Destination of every PDU; its address, community and timeout are configured outside this
     * class, and that timeout decides when sendPdu receives a null response.
     */
    private final CommunityTarget<UdpAddress> communityTarget;
    private final ReentrantLock heartbeatLock = new ReentrantLock();
    private final ReentrantLock stateLock = new ReentrantLock();

    public VsiClient(@Qualifier("proSnmp") Snmp snmp,
                     @Qualifier("vsiCommunityTarget") CommunityTarget<UdpAddress> communityTarget) {
        this.snmp = snmp;
        this.communityTarget = communityTarget;

        try {
            // Listening starts the transport so that replies to the blocking send calls in sendPdu
            // can be received.
            snmp.listen();
            log.debug("Vsi клиент запущен");
        } catch (IOException e) {
            // Wrapping the IOException makes construction of the component fail instead of leaving
            // a client that cannot receive replies.
            throw new ClientException("Не удалось запустить клиент vsi: " + e.getMessage(), e);
        }
    }

    public void close() {
        try {
            snmp.close();
            log.debug("Vsi клиент остановлен");
        } catch (IOException e) {
            throw new ClientException("Не удалось корректно завершить работу клиента vsi: " + e.getMessage(), e);
        }
    }

    /**
     * Reads VSI_MESSAGE_CODE for uNumber only to exercise the link; any exception, including a
     * timeout or error status raised by sendPdu, is logged and swallowed, so callers never see a
     * failure.
     */
    public void heartbeat(String uNumber) {
        try {
            PDU heartbeatPdu = createHeartbeatPdu(uNumber);
            sendPdu(heartbeatPdu);
        } catch (Exception e) {
            log.error("Ошибка heartbeat для uNumber={}. {}", uNumber, e);
        }

    }

    private PDU createHeartbeatPdu(String uNumber) {
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(VSI_MESSAGE_CODE + uNumber)));
        pdu.setType(PDU.GET);

        return pdu;
    }

    /**
     * Reads seven columns of the uNumber row in one GET and returns the whole response, so callers
     * pick the values they need.
     */
    public PDU getState(String uNumber) throws ClientConnectionException {
        try {
            PDU statePdu = createStatePdu(uNumber);
            PDU response = sendPdu(statePdu);
            String state = response.getVariable(new OID(VSI_MESSAGE_CODE)).toString();
            // A status text of noSuchInstance, the SNMP marker for a missing instance, is reported
            // as a connection failure; any other text, including error codes, is returned to the
            // caller.
            if (state.equals("noSuchInstance")) {
                throw new ClientConnectionException("Агенту vsi не удалось установить связь с устройством");
            }

            return response;
        } catch (IOException e) {
            throw new ClientException("Ошибка во время запроса состояния uNumber=" + uNumber + ": " + e.getMessage(), e);
        }

    }

    private PDU createStatePdu(String uNumber) {
        PDU statePdu = new PDU();
        statePdu.add(new VariableBinding(new OID(VSI_MESSAGE_CODE + uNumber))); // Если после инициализации связи состояние
        statePdu.add(new VariableBinding(new OID(VSI_MESSAGE_ACTIVATION_CODE + uNumber))); // ничего не вернуло, значит связь не удалось установить
        statePdu.add(new VariableBinding(new OID(VSI_DMS_ACTIVATE_MSG_ERROR + uNumber)));
        statePdu.add(new VariableBinding(new OID(VSI_SHORT_ERROR_STATUS + uNumber)));
        statePdu.add(new VariableBinding(new OID(VSI_DMS_MULTI_SYNTAX_ERROR + uNumber)));
        statePdu.add(new VariableBinding(new OID(VSI_DEFINE_MESSAGE + uNumber)));
        statePdu.add(new VariableBinding(new OID(VSI_CONTROL_MODE + uNumber)));
        statePdu.setType(PDU.GET);

        return statePdu;
    }

    /**
     * Shows the stored message whose decimal number is index by writing a 12-byte command into
     * VSI_MESSAGE_ACTIVATION_CODE; a non-numeric index throws NumberFormatException from parseInt,
     * which this method does not catch.
     */
    public void drawImage(String uNumber, String index) {
        try {
            String commandMessage = createImageIndexCommand(index);
            PDU drawImagePdu = createDrawImagePdu(uNumber, commandMessage);
            PDU response = sendPdu(drawImagePdu);
            if (response.getErrorStatus() > 0) {
                throw new ClientCommandErrorException("Команда выполнена с ошибкой: "
                        + response.getErrorStatusText() + "(" + response.getErrorStatus() + ")");
            }
        } catch (IOException e) {
            throw new ClientException("Ошибка во время передачи сообщения uNumber=" + uNumber + ": " + e.getMessage(), e);
        }
    }

    private PDU createDrawImagePdu(String uNumber, String commandMessage) {
        PDU pdu = new PDU();
        // fromHexStringPairs turns each two hex characters into one byte, so the command string
        // must have an even length.
        pdu.add(new VariableBinding(new OID(VSI_MESSAGE_ACTIVATION_CODE + uNumber), OctetString.fromHexStringPairs(commandMessage)));
        pdu.setType(PDU.SET);

        return pdu;
    }

    /**
     * Собирается команда для отрисовки сообщения. В итоге должно получиться что-то такое: FFFF FF 03 06E6 000000000000
     *
     * @param index десятичный номер сообщения
     * @return hex-строка команды
     */
    private String createImageIndexCommand(String index) {
        // Example: index "1766" parses to 1766, which is 0x06E6, so the method returns
        // FFFFFF0306E6000000000000.
        int indexAsInt = Integer.parseInt(index);

        String duration = "FFFF";
        String priority = "FF";
        String memory = "03";
        // %04X pads to at least four uppercase digits, so 5 becomes 0005; values above 65535
        // produce five or more digits and lengthen the command.
        String message = String.format("%04X", indexAsInt);
        String other = "000000000000";

        return duration + priority + memory + message + other;
    }

    /**
     * All requests go through here, and the synchronized modifier serializes them per instance, so
     * only one exchange with the agent is ever in flight.
     */
    private synchronized PDU sendPdu(PDU pdu) throws IOException {
        log.debug("Запрос к агенту vsi: {}", pdu);
        // Blocks until a reply arrives or the target's timeout passes; on timeout the event
        // carries a null response, which is handled after the pause below.
        ResponseEvent<UdpAddress> responseEvent = snmp.send(pdu, communityTarget);
        PDU response = responseEvent.getResponse();
        // Every call waits one second after the reply. The wait runs while the monitor is held, so
        // requests from any thread are spaced at least a second apart. An interrupt ends the pause
        // early, is logged and its flag set again, and the response is still checked afterwards.
        try {
            //todo Подбор адекватной технологической паузы
            TimeUnit.MILLISECONDS.sleep(1000);
        } catch (InterruptedException e) {
            log.error("Технологическая пауза прервана: {}", e.getMessage(), e);
            Thread.currentThread().interrupt();
        }
        log.debug("Ответ от агента vsi: {}", response);
        // A null response means the target timeout expired with no reply.
        if (response == null) {
            throw new ClientConnectionException("Время ожидания ответа от агента vsi вышло");
        }
        // Any nonzero SNMP error status ends the call here, so callers only receive responses
        // whose status is zero.
        if (response.getErrorStatus() > 0) {
            throw new ClientCommandErrorException("Команда выполнена с ошибкой: "
                    + response.getErrorStatusText() + "(" + response.getErrorStatus() + ")");
        }
        return response;
    }

    /**
     * Writes a text message into the VSI_DEFINE_MESSAGE column of the uNumber row; a timeout or a
     * nonzero error status from sendPdu propagates to the caller.
     */
    public void drawImageString(String uNumber, String image) {
        try {
            OctetString imageStringCommand = createImageStringCommand(image);
            PDU drawImageStringPdu = createDrawImageStringPdu(uNumber, imageStringCommand);
            PDU response = sendPdu(drawImageStringPdu);
            if (response.getErrorStatus() > 0) {
                throw new ClientCommandErrorException("Команда выполнена с ошибкой: "
                        + response.getErrorStatusText() + "(" + response.getErrorStatus() + ")");
            }
        } catch (IOException e) {
            throw new ClientException("Ошибка во время передачи сообщения uNumber=" + uNumber + ": " + e.getMessage(), e);
        }
    }

    // todo Не совсем понятно, как преобразуются значения
    private OctetString createImageStringCommand(String image) {
        StringBuilder sb = new StringBuilder();
        // The length field is the character count as four hex digits, not the number of encoded
        // bytes.
        sb.append(String.format("%04X", image.length()));
        // A constant byte 03 sits between the length and the position fields.
        sb.append("03");
        // Эти четыре байта используются для установления
        // позиции сообщения на экране табло
        sb.append("000F");
        sb.append("0000");
        // The text follows as its UTF-8 bytes, two hex digits each, the encoding that
        // getImageAppliedState reads back; for example, "AB" gives 0002 03 000F 0000 4142, which
        // is nine bytes.
        for (byte b : image.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02X", b));
        }
        return OctetString.fromHexStringPairs(sb.toString());
    }

    private PDU createDrawImageStringPdu(String uNumber, OctetString imageStringCommand) {
        PDU pdu = new PDU();
        // Uses the same VSI_DEFINE_MESSAGE column that getImageAppliedState reads back.
        pdu.add(new VariableBinding(new OID(VSI_DEFINE_MESSAGE + uNumber), imageStringCommand));
        pdu.setType(PDU.SET);

        return pdu;
    }

    /**
     * Reads only VSI_CONTROL_MODE for uNumber and reports a connection failure when the text is
     * noSuchInstance or 5; it sends the same request and applies the same check as
     * getLocalControl.
     */
    public PDU getTechnicalState(String uNumber) {
        try {
            PDU statePdu = createTechnicalStatePdu(uNumber);
            PDU response = sendPdu(statePdu);
            String state = response.getVariable(new OID(VSI_CONTROL_MODE)).toString();
            // todo Что значит значение 5?
            if (state.equals("noSuchInstance") || state.equals("5")) {
                throw new ClientConnectionException("Агенту vsi не удалось установить связь с устройством");
            }

            return response;
        } catch (IOException e) {
            throw new ClientException("Ошибка во время запроса состояния uNumber=" + uNumber + ": " + e.getMessage(), e);
        }
    }

    private PDU createTechnicalStatePdu(String uNumber) {
        PDU statePdu = new PDU();
        statePdu.add(new VariableBinding(new OID(VSI_CONTROL_MODE + uNumber)));
        statePdu.setType(PDU.GET);

        return statePdu;
    }

    /**
     * Reads only VSI_MESSAGE_CODE for uNumber; besides noSuchInstance, a blank text also counts as
     * a connection failure.
     */
    public PDU getBoardAppliedState(String uNumber) {
        try {
            PDU statePdu = createBoardAppliedStatePdu(uNumber);
            PDU response = sendPdu(statePdu);
            String state = response.getVariable(new OID(VSI_MESSAGE_CODE)).toString();
            if (state == null || state.equals("noSuchInstance") || state.isBlank()) {
                throw new ClientConnectionException("Агенту vsi не удалось установить связь с устройством");
            }

            return response;
        } catch (IOException e) {
            throw new ClientException("Ошибка во время запроса прикладного состояния uNumber=" + uNumber + ": " + e.getMessage(), e);
        }
    }

    private PDU createBoardAppliedStatePdu(String uNumber) {
        PDU statePdu = new PDU();
        statePdu.add(new VariableBinding(new OID(VSI_MESSAGE_CODE + uNumber)));
        statePdu.setType(PDU.GET);

        return statePdu;
    }

    /**
     * Reads only VSI_DEFINE_MESSAGE for uNumber, the column written by drawImageString, and
     * rejects the response when the text is noSuchInstance.
     */
    public PDU getImageAppliedState(String uNumber) {
        try {
            PDU statePdu = createImageAppliedStatePdu(uNumber);
            PDU response = sendPdu(statePdu);
            String state = response.getVariable(new OID(VSI_DEFINE_MESSAGE)).toString();
            if (state.equals("noSuchInstance")) {
                throw new ClientConnectionException("Агенту vsi не удалось установить связь с устройством");
            }

            return response;
        } catch (IOException e) {
            throw new ClientException("Ошибка во время запроса прикладного состояния uNumber=" + uNumber + ": " + e.getMessage(), e);
        }
    }

    private PDU createImageAppliedStatePdu(String uNumber) {
        PDU statePdu = new PDU();
        statePdu.add(new VariableBinding(new OID(VSI_DEFINE_MESSAGE + uNumber)));
        statePdu.setType(PDU.GET);

        return statePdu;
    }

    /**
     * Same request and checks as getTechnicalState, a single GET of VSI_CONTROL_MODE; the response
     * is returned whole.
     */
    public PDU getLocalControl(String uNumber) {
        try {
            PDU statePdu = createLocalControlPdu(uNumber);
            PDU response = sendPdu(statePdu);
            String state = response.getVariable(new OID(VSI_CONTROL_MODE)).toString();
            // todo Что значит значение 5?
            if (state.equals("noSuchInstance") || state.equals("5")) {
                throw new ClientConnectionException("Агенту vsi не удалось установить связь с устройством");
            }

            return response;
        } catch (IOException e) {
            throw new ClientException("Ошибка во время запроса состояния uNumber=" + uNumber + ": " + e.getMessage(), e);
        }
    }

    private PDU createLocalControlPdu(String uNumber) {
        PDU statePdu = new PDU();
        statePdu.add(new VariableBinding(new OID(VSI_CONTROL_MODE + uNumber)));
        statePdu.setType(PDU.GET);

        return statePdu;
    }

}
