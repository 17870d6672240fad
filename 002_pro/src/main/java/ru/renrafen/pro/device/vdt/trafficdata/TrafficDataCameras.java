/*
 * Jackson binding targets for a camera listing, where a Response holds Cameras and each Camera
 * holds its Gates, with unknown JSON properties ignored at every level and Lombok generating
 * accessors, equals, hashCode and toString.
 */
package ru.renrafen.pro.device.vdt.trafficdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class TrafficDataCameras {

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class Response {
        /**
         * Stays null, not empty, when the property is absent from the JSON.
         */
        private List<Camera> cameraList;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class Camera {
        /**
         * Boxed types let missing numeric fields stay null instead of zero.
         */
        private Long   cameraId;
        private String cameraName;
        private Long   monitoringObjectId;
        private String monitoringObjectName;
        private String link;
        private Double latitude;
        private Double longitude;
        private String translationUrl;
        private List<Gate> gates;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class Gate {
        /**
         * Each gate repeats its camera and monitoring object identifiers, so it can be read
         * without its parent Camera.
         */
        private Long   cameraId;
        private String cameraName;
        private String monitoringObjectName;
        private Long   monitoringObjectId;
        private Long   gateId;
        private String gateName;
        private Long   gateType;
        private Double gateLongitude;
        private Double gateLatitude;
    }
}
