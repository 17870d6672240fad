/*
 * Manages device entries in a table on an SNMP agent, using one shared Snmp session and one
 * community target for every request. configure() reads the entry's state column first and creates
 * an entry only when the agent reports noSuchInstance. A new entry is brought up in three separate
 * SET requests: create the row with state new, then suspend it, then make it operational.
 * deleteDevice() suspends and then deletes the entry. All requests go through sendPdu(), which
 * turns a missing reply or an agent error status into exceptions. Failures in each step are
 * wrapped in ClientException with a step-specific message, so messages nest when steps fail inside
 * configure() or deleteDevice().
 */
package ru.renrafen.pro.device.actuator.snmp;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.renrafen.pro.device.ClientConnectionException;
import ru.renrafen.pro.device.ClientException;
import ru.renrafen.utils.DevicesConfig;

@Component
public class EqClient {
    private static final Logger log = LoggerFactory.getLogger(EqClient.class);
    /**
     * Each prefix is a column of the device table and ends with a dot, so a full OID is the prefix
     * plus uNumber as the row index. For uNumber "5", the state column is EQ_ENTRY_STATE_PREFIX +
     * "5".
     */
    public static final String EQ_ID_PREFIX = ".1.3.6.1.4.1.703781103.1.1.1.1.1.";
    public static final String EQ_CONNECT_TYPE_PREFIX = ".1.3.6.1.4.1.703781103.1.1.1.1.2.";
    public static final String EQ_OUTPUT_TYPE_PREFIX = ".1.3.6.1.4.1.703781103.1.1.1.1.3.";
    public static final String EQ_NUMBER_PREFIX = ".1.3.6.1.4.1.703781103.1.1.1.1.4.";
    public static final String EQ_CODE_PREFIX = ".1.3.6.1.4.1.703781103.1.1.1.1.5.";
    public static final String EQ_ADDRESS_PREFIX = ".1.3.6.1.4.1.703781103.1.1.1.1.6.";
    public static final String EQ_PORT_PREFIX = ".1.3.6.1.4.1.703781103.1.1.1.1.7.";
    public static final String EQ_EXTRA_PREFIX = ".1.3.6.1.4.1.703781103.1.1.1.1.8.";
    public static final String EQ_ENTRY_STATE_PREFIX = ".1.3.6.1.4.1.703781103.1.1.1.1.9.";
    public static final String EQ_POLL_TIME_PREFIX = ".1.3.6.1.4.1.703781103.1.1.1.1.10.";
    public static final String EQ_ROW_VERSION_PREFIX = ".1.3.6.1.4.1.703781103.1.1.1.1.11.";
    public static final String EQ_TIME_PREFIX = ".1.3.6.1.4.1.703781103.1.1.1.1.12.";
    /**
     * Values written to the entry-state column. Entries are created with STATE_NEW, moved to
     * STATE_SUSPENDED, then to STATE_OPERATIONAL, and reach STATE_DELETED only after being
     * suspended.
     */
    public static final int STATE_NEW = 1;
    public static final int STATE_SUSPENDED = 2;
    public static final int STATE_DELETED = 3;
    public static final int STATE_OPERATIONAL = 4;
    /**
     * Both fields are injected and shared by every request this component sends.
     */
    private final Snmp snmp;
    private final CommunityTarget<UdpAddress> communityTarget;

    public EqClient(@Qualifier("proSnmp") Snmp snmp, @Qualifier("eqCommunityTarget") CommunityTarget<UdpAddress> communityTarget) {
        this.snmp = snmp;
        this.communityTarget = communityTarget;
        try {
            // listen() starts the session's transport so replies to synchronous sends can be
            // received. ClientException is unchecked, since it is thrown here without a throws
            // clause, so a failure here stops bean creation.
            this.snmp.listen();
            log.debug("Eq клиент запущен");
        } catch (IOException e) {
            throw new ClientException("Не удалось запустить клиент eq: " + e.getMessage(), e);
        }
    }

    /**
     * Existing entries are never updated: any state other than noSuchInstance leaves the agent
     * untouched.
     */
    public void configure(DevicesConfig.ComplexDevice complexDevice) {
        try {
            String uNumber = complexDevice.getUNumber();
            // The extra text defaults to empty, so a device without extra settings still yields a
            // non-null string for the new-entry request.
            String extra = "";
            if (complexDevice.getExtra() != null){
                extra = prepareExtra(complexDevice);
            }
            String state = getState(uNumber);
            // The agent has no entry for this device yet: create it, then bring it into operation
            if (state.equalsIgnoreCase("noSuchInstance")) {
                addNewDevice(uNumber, extra, complexDevice);
                setSuspendMode(uNumber);
                setOperationalMode(uNumber);
            }
        } catch (Exception e) {
            throw new ClientException("Не удалось добавить конфигурацию в агент: " + e.getMessage(), e);
        }
    }
    /**
     * Returns the agent's text for the state column. An absent row comes back as the
     * noSuchInstance value, whose text configure() compares against.
     */
    private String getState(String uNumber){
        try {
            // The GET asks for all twelve columns, but only the entry-state binding is read from
            // the reply.
            PDU pdu = createStatePdu(uNumber);
            PDU response = sendPdu(pdu);
            Variable variable = response.getVariable(new OID(EQ_ENTRY_STATE_PREFIX + uNumber));
            return variable.toString();
        }catch (Exception e){
            throw new ClientException("Не удалось получить состояние: " + e.getMessage(), e);
        }
    }
    /**
     * Builds a single GET request for every column of the row indexed by uNumber.
     */
    private PDU createStatePdu(String uNumber){
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(EQ_ID_PREFIX + uNumber)));
        pdu.add(new VariableBinding(new OID(EQ_CONNECT_TYPE_PREFIX + uNumber)));
        pdu.add(new VariableBinding(new OID(EQ_OUTPUT_TYPE_PREFIX + uNumber)));
        pdu.add(new VariableBinding(new OID(EQ_NUMBER_PREFIX + uNumber)));
        pdu.add(new VariableBinding(new OID(EQ_CODE_PREFIX + uNumber)));
        pdu.add(new VariableBinding(new OID(EQ_ADDRESS_PREFIX + uNumber)));
        pdu.add(new VariableBinding(new OID(EQ_PORT_PREFIX + uNumber)));
        pdu.add(new VariableBinding(new OID(EQ_EXTRA_PREFIX + uNumber)));
        pdu.add(new VariableBinding(new OID(EQ_ENTRY_STATE_PREFIX + uNumber)));
        pdu.add(new VariableBinding(new OID(EQ_POLL_TIME_PREFIX + uNumber)));
        pdu.add(new VariableBinding(new OID(EQ_ROW_VERSION_PREFIX + uNumber)));
        pdu.add(new VariableBinding(new OID(EQ_TIME_PREFIX + uNumber)));
        pdu.setType(PDU.GET);
        return pdu;
    }

    /**
     * After close() the shared session can no longer send, so configure() and deleteDevice() will
     * fail until a new instance is created.
     */
    public void close(){
        try {
            snmp.close();
            log.debug("Eq клиент остановлен");
        }catch (Exception e){
            throw new ClientException("Не удалось корректно завершить работу клиента vsi: " + e.getMessage(), e);
        }

    }
    /**
     * Moves an existing row to STATE_OPERATIONAL. configure() calls it only after the row has been
     * suspended.
     */
    private void setOperationalMode(String uNumber){
        try {
            PDU operationalPdu = createOperationalModePdu(uNumber);
            sendPdu(operationalPdu);
        } catch (Exception e) {
            throw new ClientException("Не удалось запустить устройство: " + e.getMessage(), e);
        }
    }
    private PDU createOperationalModePdu(String uNumber){
        PDU pdu = new PDU();

        pdu.add(new VariableBinding(new OID(EQ_ENTRY_STATE_PREFIX + uNumber), new Integer32(STATE_OPERATIONAL)));
        pdu.setType(PDU.SET);
        return pdu;
    }

    /**
     * Any NumberFormatException from parsing the connect type, uNumber or port surfaces here,
     * wrapped in ClientException.
     */
    private void addNewDevice(String uNumber, String extra, DevicesConfig.ComplexDevice complexDevice){
        try {
            PDU configurePDU = createNewDevicePdu(uNumber, extra, complexDevice);
            sendPdu(configurePDU);
        } catch (Exception e) {
            throw new ClientException("Не удалось создать запись конфигурации: " + e.getMessage(), e);
        }
    }
    /**
     * Used both as the middle step of creation and as the first step of deletion.
     */
    private void setSuspendMode(String uNumber){
        try {
            PDU suspendedPdu = createSuspendedModePdu(uNumber);
            sendPdu(suspendedPdu);
        } catch (Exception e) {
            throw new ClientException("Не удалось приостановить устройство: " + e.getMessage(), e);
        }

    }
    /**
     * Sends synchronously and blocks until the agent replies or the target's timeout expires.
     */
    private PDU sendPdu(PDU pdu) throws IOException {

        log.debug("Запрос к агенту eq: {}", pdu);
        ResponseEvent<UdpAddress> configureResponse = snmp.send(pdu, communityTarget);
        PDU response = configureResponse.getResponse();
        log.debug("Ответ от агента eq: {}", response);
        // In SNMP4J a null response means the request timed out. This is reported as
        // ClientConnectionException, so callers can tell it apart from an agent-side error.
        if (response == null){
            throw new ClientConnectionException("Время ожидания ответа вышло");
        }
        // A non-zero error status means the agent rejected the request. Its text and numeric code
        // are put into the message.
        if (response.getErrorStatus() > 0){
            throw new ClientCommandErrorException("Конфигурирование выполнено с ошибкой: " + response.getErrorStatusText() + "(" + response.getErrorStatus() + ")");
        }
        return response;
    }

    /**
     * Creates the row and fills its columns in the same SET that sets the state to STATE_NEW. The
     * agent receives the number column as uNumber parsed to an int, so uNumber must be numeric.
     */
    private PDU createNewDevicePdu(String uNumber, String extra, DevicesConfig.ComplexDevice complexDevice){
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(EQ_ENTRY_STATE_PREFIX + uNumber), new Integer32(STATE_NEW)));
        // The connect type must be a decimal integer string. Any other value throws before
        // anything is sent.
        pdu.add(new VariableBinding(new OID(EQ_CONNECT_TYPE_PREFIX + uNumber), new Integer32(Integer.parseInt(complexDevice.getConnectType()))));
        pdu.add(new VariableBinding(new OID(EQ_NUMBER_PREFIX + uNumber), new Integer32(Integer.parseInt(uNumber))));
        pdu.add(new VariableBinding(new OID(EQ_CODE_PREFIX + uNumber), new OctetString(complexDevice.getUCode())));
        // Only connect type "11" carries the raw address, the extra text and a numeric port. Here
        // the port must parse as an int, for example "502" becomes Integer32(502).
        if (complexDevice.getConnectType().equals("11")){
            pdu.add(new VariableBinding(new OID(EQ_ADDRESS_PREFIX + uNumber), new OctetString(complexDevice.getIpAddress())));
            pdu.add(new VariableBinding(new OID(EQ_EXTRA_PREFIX + uNumber), new OctetString(extra)));
            pdu.add(new VariableBinding(new OID(EQ_PORT_PREFIX + uNumber), new Integer32(Integer.parseInt(complexDevice.getPort()))));
        }
        if (complexDevice.getConnectType().equals("3")){
            pdu.add(new VariableBinding(new OID(EQ_ADDRESS_PREFIX + uNumber), new OctetString("udp:" + complexDevice.getIpAddress() + ":161")));
        }
        pdu.setType(PDU.SET);
        return pdu;
    }
    private PDU createSuspendedModePdu(String uNumber){
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(EQ_ENTRY_STATE_PREFIX + uNumber), new Integer32(STATE_SUSPENDED)));
        pdu.setType(PDU.SET);
        return pdu;
    }

    /**
     * Deletes the row in two requests, suspend and then delete. If the suspend is rejected, the
     * delete is never sent. No existence check is made first.
     */
    public void deleteDevice(String uNumber) {
        try {
            PDU suspendedModePdu = createSuspendedModePdu(uNumber);
            sendPdu(suspendedModePdu);
            PDU deletedPDU = createDeletedPDU(uNumber);
            sendPdu(deletedPDU);
        }catch (Exception e){
            throw new ClientException("Не удалось удалить конфигурацию: " + e.getMessage(), e);
        }
    }

    private PDU createDeletedPDU(String uNumber) {
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(EQ_ENTRY_STATE_PREFIX + uNumber), new Integer32(STATE_DELETED)));
        pdu.setType(PDU.SET);
        return pdu;
    }

    /**
     * Flattens the non-null extra settings into key=value lines in a fixed order, each ending with
     * a newline. For example, devCnt 2 and redPin 5 give "dev_cnt=2\nred_pin=5\n". If every field
     * is null, the result is an empty string.
     */
    private String prepareExtra(DevicesConfig.ComplexDevice complexDevice) {
        DevicesConfig.Extra extra = complexDevice.getExtra();
        StringBuilder stringBuilder = new StringBuilder();
        if (extra.getDevCnt() != null){
            stringBuilder.append("dev_cnt=").append(extra.getDevCnt()).append("\n");
        }
        if (extra.getCommandInterpreter() != null){
            stringBuilder.append("command_interpreter=").append(extra.getCommandInterpreter()).append("\n");
        }
        if (extra.getUseMk210Pwm() != null){
            stringBuilder.append("use_mk210_pwm=").append(extra.getUseMk210Pwm()).append("\n");
        }
        if (extra.getInputAddr() != null){
            stringBuilder.append("input_addr=").append(extra.getInputAddr()).append("\n");
        }
        if (extra.getInputStateRegCount() != null){
            stringBuilder.append("input_state_reg_count=").append(extra.getInputStateRegCount()).append("\n");
        }
        if (extra.getHoldAddr() != null){
            stringBuilder.append("hold_addr=").append(extra.getHoldAddr()).append("\n");
        }
        if (extra.getHoldStateRegCount() != null){
            stringBuilder.append("hold_state_reg_count=").append(extra.getHoldStateRegCount()).append("\n");
        }
        if (extra.getCloseGatePin() != null){
            stringBuilder.append("close_gate_pin=").append(extra.getCloseGatePin()).append("\n");
        }
        if (extra.getOpenGatePin() != null){
            stringBuilder.append("open_gate_pin=").append(extra.getOpenGatePin()).append("\n");
        }
        if (extra.getCloseGateInfPin() != null){
            stringBuilder.append("close_gate_inf_pin=").append(extra.getCloseGateInfPin()).append("\n");
        }
        if (extra.getOpenGateInfPin() != null){
            stringBuilder.append("open_gate_inf_pin=").append(extra.getOpenGateInfPin()).append("\n");
        }
        if (extra.getCloseGatePinScnd() != null){
            stringBuilder.append("close_gate_pin_scnd=").append(extra.getCloseGatePinScnd()).append("\n");
        }
        if (extra.getOpenGatePinScnd() != null){
            stringBuilder.append("open_gate_pin_scnd=").append(extra.getOpenGatePinScnd()).append("\n");
        }
        if (extra.getCloseGateInfPinScnd() != null){
            stringBuilder.append("close_gate_inf_pin_scnd=").append(extra.getCloseGateInfPinScnd()).append("\n");
        }
        if (extra.getGateSignalLen() != null){
            stringBuilder.append("gate_signal_len=").append(extra.getGateSignalLen()).append("\n");
        }
        if (extra.getIpAddress2() != null){
            stringBuilder.append("ip_address2=").append(extra.getIpAddress2()).append("\n");
        }
        if (extra.getPort2() != null){
            stringBuilder.append("port2=").append(extra.getPort2()).append("\n");
        }
        if (extra.getHoldAddr2() != null){
            stringBuilder.append("hold_addr2=").append(extra.getHoldAddr2()).append("\n");
        }
        if (extra.getHoldStateRegCount2() != null){
            stringBuilder.append("hold_state_reg_count2=").append(extra.getHoldStateRegCount2()).append("\n");
        }
        if (extra.getRedPin() != null){
            stringBuilder.append("red_pin=").append(extra.getRedPin()).append("\n");
        }
        if (extra.getGreenPin() != null){
            stringBuilder.append("green_pin=").append(extra.getGreenPin()).append("\n");
        }
        if (extra.getYellowPin() != null){
            stringBuilder.append("yellow_pin=").append(extra.getYellowPin()).append("\n");
        }
        if (extra.getRedPinScnd() != null){
            stringBuilder.append("red_pin_scnd=").append(extra.getRedPinScnd()).append("\n");
        }
        if (extra.getGreenPinScnd() != null){
            stringBuilder.append("green_pin_scnd=").append(extra.getGreenPinScnd()).append("\n");
        }
        if (extra.getYellowPinScnd() != null){
            stringBuilder.append("yellow_pin_scnd=").append(extra.getYellowPinScnd()).append("\n");
        }
        // The result is always computed when extra is present, but only connect type "11" sends it
        // to the agent.
        return stringBuilder.toString();
    }
}
