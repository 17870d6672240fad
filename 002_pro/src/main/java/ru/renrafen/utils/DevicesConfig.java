package ru.renrafen.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

/**
 * Конфигурация устройств и системные настройки. Хранится в Redis в виде JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DevicesConfig {

    private List<Device> devices;

    private SystemSettings systemSettings;

    /**
     * Настройки подключения устройства
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class Device {
        private Long deviceCoreId;
        /**
         * Тип устройства, он же имя драйвера, например "doubleBarrier" или "АДМС"
         */
        private String deviceType;
        private String ip;
        /**
         * 0, если порт не указан
         */
        private int port;
        private ExtraConfig extraConfig;
    }

    /**
     * Системные настройки; не указанные (null) заменяются настройками по умолчанию
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class SystemSettings {
        /**
         * Период опроса АДМС
         */
        private Long admsPeriod;
        /**
         * Период контроля состояния устройств, секунды
         */
        private Long deviceStatusControlPeriod;
        /**
         * Период запроса инцидентов ВДТ, секунды
         */
        private Long trafficDataEventRequestPeriod;
        /**
         * Время действия сигнала о превышении габаритов РКВПГ, секунды
         */
        private Long heightExceededTimeout;
        private Double permittedVehicleHeight;
        private Long heightDataReliability;
        private Double permittedVehicleWidth;
        private Long widthDataReliability;
    }

    /**
     * Дополнительные настройки устройства
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class ExtraConfig {
        private String login;
        private String password;
        /**
         * Исполнительные устройства (изделия и платы) в агенте eq
         */
        private List<ComplexDevice> complexDevices;
        /**
         * Уровень записи журнала сообщений устройства, например "DEBUG"
         */
        public String logLevel;
    }

    /**
     * Исполнительное устройство в агенте eq
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class ComplexDevice {
        @JsonProperty("uNumber")
        private String uNumber;
        private String connectType;
        @JsonProperty("uCode")
        private String uCode;
        private String ipAddress;
        private String port;
        private Extra extra;
    }

    /**
     * Дополнительные параметры исполнительного устройства, передаются агенту eq строками key=value
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class Extra {
        private String devCnt;
        private String commandInterpreter;
        private String useMk210Pwm;
        private String inputAddr;
        private String inputStateRegCount;
        private String holdAddr;
        private String holdStateRegCount;
        private String closeGatePin;
        private String openGatePin;
        private String closeGateInfPin;
        private String openGateInfPin;
        private String closeGatePinScnd;
        private String openGatePinScnd;
        private String closeGateInfPinScnd;
        private String gateSignalLen;
        private String ipAddress2;
        private String port2;
        private String holdAddr2;
        private String holdStateRegCount2;
        private String redPin;
        private String greenPin;
        private String yellowPin;
        private String redPinScnd;
        private String greenPinScnd;
        private String yellowPinScnd;
    }
}
