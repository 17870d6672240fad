/*
 * Maps a JSON sensor-state payload onto plain objects: a top-level list of sensors, each with a
 * name, an id and a nested block of status flags. Jackson fills the objects through the setters
 * and skips any key these classes do not declare. Lombok generates toString, equals and hashCode
 * over every field, so two states are equal only when every sensor and every flag matches.
 */
package ru.renrafen.pro.device.dt.smartroad;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@ToString
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartRoadState {
    /**
     * Stays null when the payload has no "sensors" key. Equality compares the list element by
     * element, which relies on the Sensor and Status equals.
     */
    @Setter
    @Getter
    private List<Sensor> sensors;

    @ToString
    @EqualsAndHashCode
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Sensor {

        @Getter
        private String name;

        @Getter
        @JsonProperty("sensor_id")
        private String sensorId;

        @Getter
        @JsonProperty("status")
        private Status status;

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The setter repeats the field's JSON name, so both bind to the "sensor_id" key. Keep the
         * two names identical when changing either one.
         */
        @JsonProperty("sensor_id")
        public void setSensorId(String sensorId) {
            this.sensorId = sensorId;
        }

        @JsonProperty("status")
        public void setStatus(Status status) {
            this.status = status;
        }

    }

    /**
     * Every flag is a Boolean wrapper, so a key missing from the payload leaves null rather than
     * false. Callers must check for null before unboxing.
     */
    @ToString
    @EqualsAndHashCode
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Status {
        @Getter
        @JsonProperty("is_active")
        private Boolean isActive;

        @Getter
        @JsonProperty("hardware_error")
        private Boolean hardwareError;

        /**
         * Flags with no annotation, such as this one, bind to a key spelled exactly like the
         * field.
         */
        @Getter
        private Boolean blind;

        @Getter
        private Boolean interference;

        @Getter
        private Boolean rain;

        @Getter
        @JsonProperty("extended_mode")
        private Boolean extendedMode;

        @Getter
        @JsonProperty("bootloader_mode")
        private Boolean bootloaderMode;

        @Getter
        private Boolean connecting;

        @Getter
        @JsonProperty("connection_error")
        private Boolean connectionError;

        @Getter
        private Boolean connected;

        @Getter
        private Boolean reading;

        @Getter
        private Boolean timeout;

        /**
         * The annotation maps "is_active" here. Without it, Jackson would derive its own property
         * name from the setter name and could miss the key.
         */
        @JsonProperty("is_active")
        public void setIsActive(Boolean isActive) {
            this.isActive = isActive;
        }

        @JsonProperty("hardware_error")
        public void setHardwareError(Boolean hardwareError) {
            this.hardwareError = hardwareError;
        }

        public void setBlind(Boolean blind) {
            this.blind = blind;
        }

        public void setInterference(Boolean interference) {
            this.interference = interference;
        }

        public void setRain(Boolean rain) {
            this.rain = rain;
        }

        @JsonProperty("extended_mode")
        public void setExtendedMode(Boolean extendedMode) {
            this.extendedMode = extendedMode;
        }

        @JsonProperty("bootloader_mode")
        public void setBootloaderMode(Boolean bootloaderMode) {
            this.bootloaderMode = bootloaderMode;
        }

        public void setConnecting(Boolean connecting) {
            this.connecting = connecting;
        }

        @JsonProperty("connection_error")
        public void setConnectionError(Boolean connectionError) {
            this.connectionError = connectionError;
        }

        public void setConnected(Boolean connected) {
            this.connected = connected;
        }

        public void setReading(Boolean reading) {
            this.reading = reading;
        }

        public void setTimeout(Boolean timeout) {
            this.timeout = timeout;
        }
    }

}
