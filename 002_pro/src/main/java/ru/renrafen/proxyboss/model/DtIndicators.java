package ru.renrafen.proxyboss.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Показания ДТ (детектора транспорта) по полосам движения и в сумме по всем полосам.
 */
@Data
public class DtIndicators {
    private List<Lane> lanes;
    private Summary summary;

    @Data
    @ToString(doNotUseGetters = true)
    @EqualsAndHashCode(doNotUseGetters = true)
    public static class Summary {
        private String numberOfVehiclesIn5minutes;
        private List<Long> numberOfVehiclesClassK;
        private String hourlyTrafficAvg;
        private List<Long> hourlyTrafficClassKAvg;
        private String speedOfVehiclesAvg;
        /**
         * Средние скорости по классам ТС (List&lt;Long&gt;) или "unsupported", если детектор передает
         * одну скорость для всех классов.
         */
        @Getter(AccessLevel.NONE)
        @JsonProperty
        private Object speedOfVehiclesClassKAvg;
        private String trafficDensityAvg;
        private String timeBetweenVehiclesAvg;
        private String occupancyTotal;

        /**
         * Средние скорости по классам ТС; только для показаний, где они переданы списком.
         */
        @JsonIgnore
        @SuppressWarnings("unchecked")
        public List<Long> getSpeedOfVehiclesClassKAvg() {
            return (List<Long>) speedOfVehiclesClassKAvg;
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @ToString(callSuper = true)
    public static class Lane extends Summary {
        private String lane;
    }
}
