package ru.renrafen.pro.device.vdt.trafficdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

/**
 * Показатели интенсивности и скорости потока по полосам (гейтам) с сервера TrafficData
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class TrafficDataIndicators {

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class Response {
        private List<Indicator> indicators;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class Indicator {
        private String gateInName;
        /**
         * Интервалы замера, начиная с первого
         */
        private List<IntervalIntensityAndSpeedItems> intervalIntensityAndSpeedItems;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class IntervalIntensityAndSpeedItems {
        /**
         * Количество и средняя скорость ТС по классам
         */
        private List<CarTypeIntensityAndSpeedItems> carTypeIntensityAndSpeedItems;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class CarTypeIntensityAndSpeedItems {
        private Long carCount;
        private Long avgSpeed;
    }
}
