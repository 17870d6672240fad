/*
 * Maps a JSON sensor report onto nested Jackson beans. One message holds per-sensor entries, each
 * sensor holds time windows, and each window holds per-lane traffic counters. Lombok generates the
 * accessors, and every class ignores unknown JSON keys, so extra fields in a report don't fail
 * deserialization.
 */
package ru.renrafen.pro.device.dt.smartroad;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

// Fully qualified: the nested class Data would otherwise shadow Lombok's annotation
@lombok.Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartRoadIndicators {
    @JsonProperty("message_id")
    private String messageId;
    @JsonProperty("message_data")
    List<MessageData> messageData;

    @lombok.Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MessageData {
        @JsonProperty("sensor_id")
        private String sensorId;
        private String name;
        private Boolean connected;
        @JsonProperty("lane_direction")
        private List<Integer> laneDirection;
        /**
         * Each entry covers one reporting time window of this sensor.
         */
        private List<Data> data;
    }


    @lombok.Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        /**
         * Read from a JSON string using this pattern rather than from a numeric timestamp.
         */
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ssXXX")
        private LocalDateTime rangeStart;
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ssXXX")
        private LocalDateTime rangeEnd;
        private List<Lane> lanes;
    }

    @lombok.Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Lane {
        /**
         * All counters are boxed, so a key absent from the JSON leaves null rather than zero.
         */
        private Long lane;
        private Long volume;
        @JsonProperty("class_0")
        private Long class0;
        @JsonProperty("class_1")
        private Long class1;
        @JsonProperty("class_2")
        private Long class2;
        @JsonProperty("class_3")
        private Long class3;
        @JsonProperty("class_4")
        private Long class4;
        @JsonProperty("class_5")
        private Long class5;
        @JsonProperty("gap_avg")
        private Long gapAvg;
        @JsonProperty("gap_sum")
        private Long gapSum;
        @JsonProperty("speed_avg")
        private Long speedAvg;
        @JsonProperty("headway_avg")
        private Long headwayAvg;
        @JsonProperty("headway_sum")
        private Long headwaySum;
        @JsonProperty("speed85_avg")
        private Long speed85Avg;
        /**
         * Bound as a date parsed from a string in this pattern, not as a number like the
         * neighbouring occupancy fields.
         */
        @JsonProperty("occupancy_per")
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern ="yyyy-MM-dd HH:mm:ss")
        private Date occupancyPer;
        @JsonProperty("occupancy_prc")
        private Long occupancyPrc;
        @JsonProperty("occupancy_sum")
        private Long occupancySum;
    }
}
