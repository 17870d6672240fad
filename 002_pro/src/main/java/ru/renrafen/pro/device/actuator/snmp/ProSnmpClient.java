/*
 * Implements the SnmpClient contract by handing each call to one of three injected clients:
 * configuration goes to eqClient, complex-device heartbeats, commands and reads go to
 * modbusClient, and board and image operations go to vsiClient. Read methods get back a PDU and
 * pick single variables out of it by OID. Integer variables are mapped directly into a new
 * StateResponse. Octet-string variables are rendered as colon-separated hex, stripped of ":",
 * decoded to bytes and parsed by the nested fixed-layout classes. The injected clients are the
 * only state kept between calls, and every call builds its own StateResponse.
 */
package ru.renrafen.pro.device.actuator.snmp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.springframework.stereotype.Component;

import ru.renrafen.pro.device.ClientException;
import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.utils.DevicesConfig;

/**
 * Управление аппаратной частью через snmp-агента "eq".<br/>
 * Клиент взаимодействует с устройством интеграции через snmp-агент и
 * преобразует данные в удобную структуру или преобразует из удобной структуры в формат,
 * понятный агенту.
 */
@Slf4j
@RequiredArgsConstructor
@Component
public class ProSnmpClient implements SnmpClient {
    /**
     * Used only by configure and close; no read or command path goes through it.
     */
    private final EqClient eqClient;
    /**
     * Serves every complex-device path: heartbeat, technical, applied and full state reads, and
     * commands.
     */
    private final ModbusClient modbusClient;
    /**
     * Serves every board and image path: drawing, heartbeat and all board state reads.
     */
    private final VsiClient vsiClient;

    /**
     * Добавляет конфигурацию для комплексных устройств.
     * Для каждого устройства вызывает {@code eqClient.configure},
     * в случае возникновения Exception для всех устройств из списка
     * вызывает метод {@link #reset(String)}, а затем выкидывает исходное исключение.
     *
     * @param config         конфигурация для всех устройств системы
     * @param systemSettings системные настройки
     */
    @Override
    public void configure(DevicesConfig.Device config, DevicesConfig.SystemSettings systemSettings) {
        // Both loops below iterate complexDevices, so getExtraConfig must return a value with a
        // non-null device list.
        DevicesConfig.ExtraConfig extraConfig = config.getExtraConfig();
        List<DevicesConfig.ComplexDevice> complexDevices = extraConfig.getComplexDevices();
        try {
            for (DevicesConfig.ComplexDevice complexDevice : complexDevices) {
                eqClient.configure(complexDevice);
            }
        } catch (Exception e) {
            log.error("Не удалось добавить конфигурацию, отмена изменений: {}", e.getMessage(), e);
            // The rollback walks the whole list, including devices after the one that failed,
            // because the loop does not record how far configuration got. Each reset is wrapped in
            // its own try, so one failing reset does not stop the others.
            for (DevicesConfig.ComplexDevice complexDevice : complexDevices) {
                try {
                    reset(complexDevice.getUNumber());
                } catch (Exception de) {
                    log.error("Не удалось корректно отменить конфигурирование: {}", de.getMessage(), de);
                }
            }
            // Rethrows the first configure failure, not a rollback error, so the caller sees the
            // root cause after every reset has been attempted.
            throw e;
        }
    }

    /**
     * Завершает работу клиента, закрывая все используемые snmp клиенты
     */
    @Override
    public void close() {
        // All three closes run in order inside one try. An exception from any of them is logged
        // and not propagated to the caller.
        try {
            eqClient.close();
            modbusClient.close();
            vsiClient.close();
        } catch (Exception e) {
            log.error("Не удалось корректно завершить работы snmp клиентов: {}", e.getMessage(), e);
        }
    }

    /**
     * Ничего не сбрасывает: только предупреждает, что настройки остаются активными в агенте eq.
     *
     * @param uNumber номер устройства на шине.
     */
    @Override
    public void reset(String uNumber) {
        // Only logs a warning, and nothing is sent to the agent. Any exception raised here is
        // wrapped in a ClientException that carries uNumber.
        try {
            log.warn("Сервис отключен от устройства, но настройки сохранены и активны в агенте eq");
        } catch (Exception e) {
            throw new ClientException("Не удалось корректно сбросить настройки uNumber=" + uNumber + ": " + e.getMessage(), e);
        }
    }

    /**
     * Не используется.
     * <p>
     * Только записывает полученное оповещение в лог.
     * @param notification SNMP Notification.
     */
    public void receiveNotification(PDU notification) {
        // Logged at debug level only; the PDU is not read or acted on.
        try {
            log.debug("Не используется. Получено уведомление: {}", notification);
        } catch (Exception e) {
            log.error("Не удалось обработать оповещение: {}", e.getMessage(), e);
        }
    }

    /**
     * Passes uNumber and index to vsiClient unchanged.
     */
    @Override
    public void drawImage(String uNumber, String index) {
        vsiClient.drawImage(uNumber, index);
    }

    @Override
    public void drawImageString(String uNumber, String image) {
        vsiClient.drawImageString(uNumber, image);
    }

    /**
     * Board heartbeats go to vsiClient, while complexHeartbeat below goes to modbusClient. The two
     * are not interchangeable.
     */
    @Override
    public void boardHeartbeat(String singleUNumber) {
        vsiClient.heartbeat(singleUNumber);
    }

    @Override
    public void complexHeartbeat(String singleUNumber) {
        modbusClient.heartbeat(singleUNumber);
    }

    @Override
    public StateResponse getComplexTechnicalState(String uNumber) {
        StateResponse stateResponse = new StateResponse();

        modbusClient.getTechnicalState(uNumber);

        return stateResponse;
    }

    @Override
    public StateResponse getBoardTechnicalState(String uNumber) {
        StateResponse stateResponse = new StateResponse();

        PDU techState = vsiClient.getTechnicalState(uNumber);
        // Reads the control-mode integer and maps it to a flag: a controlMode of 2 gives
        // localControl 1, and any other value, such as 0 or 1, gives 0.
        int controlMode = techState.getVariable(new OID(VsiClient.VSI_CONTROL_MODE)).toInt();
        stateResponse.setLocalControl(controlMode == 2 ? 1 : 0);

        return stateResponse;
    }

    @Override
    public StateResponse getComplexAppliedState(String uNumber) {
        StateResponse stateResponse = new StateResponse();

        PDU appliedState = modbusClient.getAppliedState(uNumber);
// Applied State (OID)	0x1.3.6.1.4.1.703781103.1.9.1.1.8 Applied State, Восьмая секция M-запроса
        Variable stateVariable = appliedState.getVariable(new OID(ModbusClient.MODBUS_STATE));
        // The code expects the colon-separated hex rendering of the octet string, for example
        // "00:00:00:01:...", which ComplexState then strips and decodes.
        String stateAsHexStringWithDelimiter = stateVariable.toString();
        ComplexState complexState = new ComplexState(stateAsHexStringWithDelimiter);

        // Only the command code derived from mask & value is copied into the response. The other
        // parsed ComplexState fields are not.
        stateResponse.setCommandCode(complexState.getStateCode());

        return stateResponse;
    }

    @Override
    public StateResponse getBoardAppliedState(String uNumber) {
        StateResponse stateResponse = new StateResponse();

        PDU appliedState = vsiClient.getBoardAppliedState(uNumber);
// Applied State (OID)	0x1.3.6.1.4.1.703781103.1.3.1.1.4 Applied State применяемое сообщение
        String messageCode = appliedState.getVariable(new OID(VsiClient.VSI_MESSAGE_CODE)).toString();
        // BoardMessageCode takes byte 0 as the memory type and bytes 1-2 as a big-endian message
        // index. For example, "03:00:05" gives memory "3" and activation index "5".
        BoardMessageCode boardMessageCode = new BoardMessageCode(messageCode);

        stateResponse.setMemoryType(boardMessageCode.getMemory());
        stateResponse.setActivationIndex(boardMessageCode.getMessage());

        return stateResponse;
    }

    @Override
    public StateResponse getImageAppliedState(String uNumber) {
        StateResponse stateResponse = new StateResponse();

        PDU imageAppliedState = vsiClient.getImageAppliedState(uNumber);
// Applied State (OID)	0x1.3.6.1.4.1.703781103.1.3.1.1.10 Применяемое при активации DefineMessage
        String defineMessage = imageAppliedState.getVariable(new OID(VsiClient.VSI_DEFINE_MESSAGE)).toString();

        // Parsing runs only for a non-blank value. Otherwise activationString is left unset on the
        // returned response.
        if (defineMessage != null && !defineMessage.isBlank()) {
            BoardDefineMessage boardDefineMessage = new BoardDefineMessage(defineMessage);
            stateResponse.setActivationString(boardDefineMessage.getMessage());
        }

        return stateResponse;
    }

    @Override
    public StateResponse getLocalControl(String uNumber) {
        StateResponse stateResponse = new StateResponse();

        // Uses the same mapping as getBoardTechnicalState: controlMode 2 gives localControl 1, and
        // anything else gives 0.
        PDU imageAppliedState = vsiClient.getLocalControl(uNumber);
        // Applied State (OID)	0x1.3.6.1.4.1.703781103.1.3.1.1.11 Отражает состояние удаленного управления
        int controlMode = imageAppliedState.getVariable(new OID(VsiClient.VSI_CONTROL_MODE)).toInt();
        // Если равно 2 то ложь
        stateResponse.setLocalControl(controlMode == 2 ? 1 : 0);

        return stateResponse;
    }

    @Override
    public void executeCommand(String uNumber, Integer commandCode) {
        // Forwards commandCode unchanged to modbusClient, with 0 as the fixed middle argument.
        // Nothing is read back, so the caller must use a state read to see the result.
        modbusClient.sendCommand(uNumber, 0, commandCode);
    }

    @Override
    public StateResponse getBoardState(String uNumber) {
        StateResponse stateResponse = new StateResponse();

        PDU boardState = vsiClient.getState(uNumber);
// Error Status (OID)	0x1.3.6.1.4.1.703781103.1.3.1.1.7 Статус ошибок устройств
        int shortErrorStatus = boardState.getVariable(new OID(VsiClient.VSI_SHORT_ERROR_STATUS)).toInt(); // Error Status
        // The detail statuses are read only when the summary error status is non-zero. A healthy
        // board therefore returns an empty malfunctions map, and consumers must not expect the
        // detail keys to be present.
        if (shortErrorStatus != 0) {
            // Обработка ошибки: детальные статусы читаются только при ненулевом общем статусе
            stateResponse.getMalfunctions().put("shortErrorStatus", String.valueOf(shortErrorStatus));
// Error Status (OID)	0x1.3.6.1.4.1.703781103.1.3.1.1.6 Состояние активации последнего принятого сообщения DmsActivateMessage
            int dmsActivateMsgError = boardState.getVariable(new OID(VsiClient.VSI_DMS_ACTIVATE_MSG_ERROR)).toInt(); // DmsActivateMsg Error Status
            // The map keys are fixed string literals that consumers look up by name, so renaming
            // one changes the response contract.
            stateResponse.getMalfunctions().put("dmsActivateMessageError", String.valueOf(dmsActivateMsgError));
// Error Status (OID)	0x1.3.6.1.4.1.703781103.1.3.1.1.8 Состояние MultiSyntaxError
            int dmsMultiSyntaxError = boardState.getVariable(new OID(VsiClient.VSI_DMS_MULTI_SYNTAX_ERROR)).toInt(); // DmsMultiSyntaxError Status
            stateResponse.getMalfunctions().put("dmsMultiMultiSyntaxError", String.valueOf(dmsMultiSyntaxError));
        }
// Applied State (OID)	0x1.3.6.1.4.1.703781103.1.3.1.1.4 Applied State применяемое сообщение
        String messageCode = boardState.getVariable(new OID(VsiClient.VSI_MESSAGE_CODE)).toString();
        // Unlike getBoardAppliedState, this path copies only the activation index and does not set
        // memoryType.
        BoardMessageCode boardMessageCode = new BoardMessageCode(messageCode);

// message - индексы активированных сообщений
        stateResponse.setActivationIndex(boardMessageCode.getMessage());

// Applied State (OID)	0x1.3.6.1.4.1.703781103.1.3.1.1.10 Применяемое при активации DefineMessage
        String defineMessage = boardState.getVariable(new OID(VsiClient.VSI_DEFINE_MESSAGE)).toString();
        // The same blank guard as getImageAppliedState; activationString stays unset when no
        // define-message is applied.
        if (defineMessage != null && !defineMessage.isBlank()) {
            BoardDefineMessage boardDefineMessage = new BoardDefineMessage(defineMessage);
            stateResponse.setActivationString(boardDefineMessage.getMessage());
        }
// Applied State (OID)	0x1.3.6.1.4.1.703781103.1.3.1.1.11 Отражает состояние удаленного управления
        int controlMode = boardState.getVariable(new OID(VsiClient.VSI_CONTROL_MODE)).toInt();
        // Если равно 2 то ложь
        stateResponse.setLocalControl(controlMode == 2 ? 1 : 0);

        return stateResponse;
    }


    @Override
    public StateResponse getComplexState(String uNumber) {
        StateResponse stateResponse = new StateResponse();
        // One PDU from modbusClient supplies both the measurement response and the applied-state
        // variable read below.
        PDU complexState = modbusClient.getState(uNumber);
//        Response (OID)	0x1.3.6.1.4.1.703781103.1.9.1.1.7 Response Данные о замерах
        Variable responseVariable = complexState.getVariable(new OID(ModbusClient.MODBUS_RESPONSE));
        String responseAsHexStringWithDelimiter = responseVariable.toString();

        // A blank response skips ComplexResponse parsing entirely, leaving malfunctions empty.
        if (responseAsHexStringWithDelimiter != null && !responseAsHexStringWithDelimiter.isBlank()) {
            ComplexResponse complexResponse = new ComplexResponse(responseAsHexStringWithDelimiter);
            // reg is filled only when ComplexResponse sees both addresses equal to -1, so
            // "responseError" appears only in that case.
            if (complexResponse.getReg() != null && !complexResponse.getReg().isBlank()) {
                // Код ошибки
                stateResponse.getMalfunctions().put("responseError", complexResponse.getReg());
            }
        }
        // Applied State (OID)	0x1.3.6.1.4.1.703781103.1.9.1.1.8 Applied State, Восьмая секция M-запроса
        Variable stateVariable = complexState.getVariable(new OID(ModbusClient.MODBUS_STATE));
        String stateAsHexStringWithDelimiter = stateVariable.toString();
        // convertState throws ClientException for any unmapped bit pattern, so the whole
        // getComplexState call fails rather than returning a partial response.
        ComplexState appliedState = new ComplexState(stateAsHexStringWithDelimiter);

        stateResponse.setCommandCode(appliedState.getStateCode());

        return stateResponse;
    }

    /**
     * Доп-класс для работы с кодом сообщения
     */
    @Data
    private static class BoardMessageCode {
        /**
         * Holds the first decoded byte as a signed decimal string, so 0xFF becomes "-1".
         */
        String memory;

        /**
         * Built from a signed short, so indexes of 0x8000 and above come out negative, for example
         * "-32768".
         */
        String message;

        /**
         * Never assigned by the constructor, so it stays null.
         */
        String other;

        public BoardMessageCode(String hexStringWithDelimiter) {
            String hexState = hexStringWithDelimiter.replace(":", "");
            // An empty byte array fails on stateByteArray[0]. With only one or two bytes,
            // copyOfRange pads with zeros, so "03:00" yields index 0.
            byte[] stateByteArray = Utils.decodeHexString(hexState);
            memory = String.valueOf(stateByteArray[0]);
            byte[] indexBytes = Arrays.copyOfRange(stateByteArray, 1, 3);
            Short index = ByteBuffer.wrap(indexBytes).getShort();
            message = String.valueOf(index);
        }
    }

    /**
     * Доп-класс для работы с сообщением
     */
    @Data
    private static class BoardDefineMessage {
        // 'Applied State (OID)	0x1.3.6.1.4.1.703781103.1.3.1.1.10' Применяемое при активации DefineMessage  - особый случай активации сообщения -- не NetMessage
//        'Duration Time	время отображения на борде'
//        'Priority	приоритет отображения'
//        'Type	тип памяти где лежит сообщение'
        String message;

        /**
         * Skips the first 7 decoded bytes and treats the rest as UTF-8 text. A 10-byte value gives
         * a 3-byte string, exactly 7 bytes gives an empty string, and fewer than 7 bytes makes
         * copyOfRange throw.
         */
        public BoardDefineMessage(String hexStringWithDelimiter) {
            String hexState = hexStringWithDelimiter.replace(":", "");
            byte[] stateByteArray = Utils.decodeHexString(hexState);
            byte[] indexBytes = Arrays.copyOfRange(stateByteArray, 7, stateByteArray.length);
            message = new String(indexBytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * Доп-класс для работы с кодом активации
     */
    @Data
    private static class BoardMessageActivationCode {
        // 'Applied State (OID)	0x1.3.6.1.4.1.703781103.1.3.1.1.4'
        String duration = "FFFF"; // время отображения на борде
        /**
         * The duration, priority, memory and other fields keep these defaults because the
         * constructor never overwrites them. Only message is filled.
         */
        String priority = "FF"; // приоритет отображения
        String memory = "03"; // тип памяти где лежит сообщение
        List<String> message = new ArrayList<>(); // индекс сообщения
        String other = "000000000000"; // 6 оставшихся нулевых байтов

        /**
         * byte 0-1 - таймаут
         * byte 2 - приоритет
         * byte 3 - тип памяти
         * byte 4-5 - индекс
         * byte 6-7 - опять тайм-аут
         */
        public BoardMessageActivationCode(String hexStringWithDelimiter) {

            // Only bytes 4-5 are read, big-endian, and added as one signed index. For example,
            // bytes "FF:FF:FF:03:00:07:..." give message ["7"].
            String hexState = hexStringWithDelimiter.replace(":", "");
            byte[] stateByteArray = Utils.decodeHexString(hexState);
            byte[] indexBytes = Arrays.copyOfRange(stateByteArray, 4, 6);
            Short index = ByteBuffer.wrap(indexBytes).getShort();
            message.add(String.valueOf(index));
        }
    }

    @Data
    private static class ComplexState {
        /**
         * The fields come from fixed big-endian offsets in the decoded array. This is ByteBuffer's
         * default order, unlike ComplexResponse, which is little-endian.
         */
        private Integer instId;
        private Integer errNo;
        private Integer value;
        private Integer mask;
        private Integer stateCode;
        private Byte strLen;
        private String str;

        /**
         * byte 0-3: Instance Identifier
         * byte 4-7: Error Number
         * byte 8-11: Value
         * byte 12-15: Mask
         * byte 16: String length
         * byte 17: - n+17: String [n]
         */
        public ComplexState(String hexStringWithDelimiter) {
            // At least 17 bytes are needed because byte 16 is indexed directly. Shorter input
            // throws before any field after mask is set.
            String hexState = hexStringWithDelimiter.replace(":", "");
            byte[] stateByteArray = Utils.decodeHexString(hexState);
            this.instId = ByteBuffer.wrap(Arrays.copyOfRange(stateByteArray, 0, 4)).getInt();
            this.errNo = ByteBuffer.wrap(Arrays.copyOfRange(stateByteArray, 4, 8)).getInt();
            this.value = ByteBuffer.wrap(Arrays.copyOfRange(stateByteArray, 8, 12)).getInt();
            this.mask = ByteBuffer.wrap(Arrays.copyOfRange(stateByteArray, 12, 16)).getInt();
            // stateCode is derived before the string part is read, so an unmapped bit pattern
            // throws ClientException before strLen is even looked at.
            this.stateCode = convertState(this.mask, this.value);
            this.strLen = stateByteArray[16];
            // The string is decoded only when an error number is present and the length is
            // non-zero. strLen is a signed byte, so lengths above 127 read as negative. If fewer
            // than strLen bytes follow, copyOfRange pads the array with zero bytes.
            if (this.errNo != 0 && this.strLen != 0) {
                byte[] strByteArray = Arrays.copyOfRange(stateByteArray, 17, 17 + this.strLen);
                this.str = new String(strByteArray, StandardCharsets.UTF_8);
            }
        }

        // Сопоставляет значение битов состояния (mask & value) с кодом команды
        private Integer convertState(int mask, int value) {
            // Only bits set in both mask and value count. For example, mask 0x0000FFFF with value
            // 0x00000050 gives 80, which maps to 3. Several patterns share one code, such as 16
            // and 80 both giving 3, and any pattern not listed throws ClientException.
            int stateBits = mask & value;
            return switch (stateBits) {
                case 0 -> 5;
                case 1 -> 6;
                case 80 -> 3;
                case 512 -> 4;
                case 1280 -> 7;
                case 1285 -> 8;
                case 2560 -> 4;
                case 8208 -> 13;
                case 131077 -> 16;
                case 8272 -> 13;
                case 9472 -> 17;
                case 8448 -> 17;
                case 9477 -> 18;
                case 8449 -> 18;
                case 131073 -> 16;
                case 16 -> 3;
                case 8192 -> 1;
                case 40965 -> 12;
                case 40961 -> 12;
                case 40976 -> 13;
                case 655365 -> 16;
                case 40960 -> 1;
                case 42240 -> 17;
                case 41040 -> 13;
                case 41216 -> 17;
                case 43520 -> 14;
                case 42245 -> 18;
                case 41217 -> 18;
                case 655361 -> 16;
                case 8197 -> 12;
                case 41472 -> 14;
                case 10752 -> 14;
                case 5 -> 6;
                case 655360 -> 2;
                case 256 -> 7;
                case 257 -> 8;
                case 8193 -> 12;
                case 8704 -> 14;
                case 131072 -> 2;
                default ->
                        throw new ClientException("Невозможно определить команду по значению: " + stateBits);
            };
        }
    }

    @Data
    private static class ComplexResponse {
        //byte 0-3: Instance Identifier
        //byte 4-7: Reference Identifier
        //byte 8-9: Inf Address
        //byte 10-11: Hld Address
        //byte 12: Bytes Length
        //byte 13: Inf Length
        //byte 14: Hld Length
        //byte 15-22: TS
        //byte 23-n2: Reg[n2]
        private Integer instId;
        /**
         * Every multi-byte field here is decoded little-endian. For example, the bytes
         * "01:00:00:00" at offset 0 give instId 1.
         */
        private Integer refId;
        private Short infAddr;
        private Short hldAddr;
        private Byte bytesLen;
        private Byte infLen;
        private Byte hldLen;
        private Long ts;
        private String reg;

        /**
         * Needs at least 23 bytes so that the 8-byte timestamp at offsets 15-22 can be read. A
         * shorter array makes copyOfRange throw for the earlier offsets or pads the later ones
         * with zeros.
         */
        public ComplexResponse(String hexStringWithDelimiter) {
            String hexState = hexStringWithDelimiter.replace(":", "");
            byte[] responseByteArray = Utils.decodeHexString(hexState);
            this.instId = ByteBuffer.wrap(Arrays.copyOfRange(responseByteArray, 0, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
            this.refId = ByteBuffer.wrap(Arrays.copyOfRange(responseByteArray, 4, 8)).order(ByteOrder.LITTLE_ENDIAN).getInt();
            this.infAddr = ByteBuffer.wrap(Arrays.copyOfRange(responseByteArray, 8, 10)).order(ByteOrder.LITTLE_ENDIAN).getShort();
            this.hldAddr = ByteBuffer.wrap(Arrays.copyOfRange(responseByteArray, 10, 12)).order(ByteOrder.LITTLE_ENDIAN).getShort();
            this.bytesLen = responseByteArray[12];
            this.infLen = responseByteArray[13];
            this.hldLen = responseByteArray[14];
            this.ts = ByteBuffer.wrap(Arrays.copyOfRange(responseByteArray, 15, 23)).order(ByteOrder.LITTLE_ENDIAN).getLong();
            // A short of -1 means both address bytes were 0xFF. Only when both addresses carry
            // this value is the trailing Reg data decoded.
            if (this.infAddr == -1 && this.hldAddr == -1) { // оба адреса равны 0xFFFF
                // Takes bytes from offset 23 up to, but not including, the final byte, and decodes
                // them as UTF-8. A 26-byte array therefore yields a 2-byte string.
                byte[] regByteArray = Arrays.copyOfRange(responseByteArray, 23, responseByteArray.length - 1);
                this.reg = new String(regByteArray, StandardCharsets.UTF_8);
            }
        }
    }
}
