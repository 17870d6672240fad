/*
 * Builds the messages the service sends about a device through static factories, each filling only
 * the fields its kind needs. Command responses set requestId, success and optionally text;
 * technical-state and local-control messages set only the id and details; indicator and incident
 * messages also set the device type. Ids given as Long become text through String.valueOf, so a
 * null Long id gives the text "null". TechnicalState supplies the details of state messages, with
 * the state taken from its three fixed texts.
 */
package ru.renrafen.proxyboss.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Сообщение сервиса: команда устройству, ответ на команду, техническое состояние, показания или инциденты.
 */
@Data
@NoArgsConstructor
public class Message {

    /**
     * Идентификатор устройства; команда без идентификатора адресована всем исполнительным устройствам.
     */
    private String deviceCoreId;

    /**
     * Set only by the indicators and incidents factories; it stays null in every other message.
     */
    private String deviceType;

    /**
     * Идентификатор запроса, на который отвечает сообщение.
     */
    private String requestId;

    /**
     * Результат выполнения команды.
     */
    private Boolean success;

    /**
     * Текст ошибки.
     */
    private String text;

    /**
     * Содержание: параметры команды, состояние устройства, показания или инциденты.
     */
    private Object details;

    /**
     * Private, so other code builds messages through the factories; the public no-args constructor
     * from Lombok remains available.
     */
    private Message(String deviceCoreId, String deviceType, String requestId, Boolean success, String text, Object details) {
        this.deviceCoreId = deviceCoreId;
        this.deviceType = deviceType;
        this.requestId = requestId;
        this.success = success;
        this.text = text;
        this.details = details;
    }

    /**
     * Successful command response; the id is turned into text, e.g. 6L becomes "6".
     */
    public static Message getCommandResponseSuccessInstance(Long deviceCoreId, String requestId, Object details) {
        return new Message(String.valueOf(deviceCoreId), null, requestId, true, null, details);
    }

    public static Message getCommandResponseErrorInstance(Long deviceCoreId, String requestId, String text, Object details) {
        return new Message(String.valueOf(deviceCoreId), null, requestId, false, text, details);
    }

    /**
     * Error response for an id already held as text; it carries no details.
     */
    public static Message getCommandResponseErrorInstance(String deviceCoreId, String requestId, String text) {
        return new Message(deviceCoreId, null, requestId, false, text, null);
    }

    /**
     * Local-control message: it has no request id or success flag, and the map itself becomes the
     * details.
     */
    public static Message getLocalControlInstance(Long deviceCoreId, Map<String, ?> localControl) {
        return new Message(String.valueOf(deviceCoreId), null, null, null, null, localControl);
    }

    public static Message getNormalTechnicalStateInstance(String deviceCoreId) {
        return getTechnicalStateInstance(deviceCoreId, TechnicalState.createNormalOperationState());
    }

    /**
     * Uses the constructor directly because TechnicalState has no factory method for complete
     * failure.
     */
    public static Message getCompleteFailureTechnicalStateInstance(String deviceCoreId, String text) {
        return getTechnicalStateInstance(deviceCoreId, new TechnicalState(TechnicalState.COMPLETE_FAILURE, text));
    }

    public static Message getPartialFailureTechnicalStateInstance(String deviceCoreId, String text) {
        return getTechnicalStateInstance(deviceCoreId, TechnicalState.createPartialFailureState(text));
    }

    private static Message getTechnicalStateInstance(String deviceCoreId, TechnicalState technicalState) {
        return new Message(deviceCoreId, null, null, null, null, technicalState);
    }

    /**
     * Unlike the incidents factories, this takes the id only as text.
     */
    public static Message getDataIndicatorsInstance(String deviceType, String deviceCoreId, Object indicators) {
        return new Message(deviceCoreId, deviceType, null, null, null, indicators);
    }

    /**
     * Converts the id and delegates to the String variant, so both overloads produce the same
     * message.
     */
    public static Message getDataIncidentsInstance(String deviceType, Long deviceCoreId, Object incidents) {
        return getDataIncidentsInstance(deviceType, String.valueOf(deviceCoreId), incidents);
    }

    public static Message getDataIncidentsInstance(String deviceType, String deviceCoreId, Object incidents) {
        return new Message(deviceCoreId, deviceType, null, null, null, incidents);
    }

    /**
     * Техническое состояние устройства.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TechnicalState {
        /**
         * Fixed state texts written to details.state; consumers compare these exact strings, as
         * the tests do.
         */
        public static final String NORMAL_OPERATION = "Нормальная работа";
        public static final String PARTIAL_FAILURE = "Частичный отказ";
        public static final String COMPLETE_FAILURE = "Полный отказ";

        private String state;

        /**
         * Описание неисправностей.
         */
        private String message;

        public static TechnicalState createNormalOperationState() {
            return new TechnicalState(NORMAL_OPERATION, null);
        }

        public static TechnicalState createPartialFailureState(String message) {
            return new TechnicalState(PARTIAL_FAILURE, message);
        }
    }
}
