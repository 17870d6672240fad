/*
 * Jackson mapping of the incident server's response: Response holds the incident list, and each
 * Incident gives its kind and its lane. Unknown JSON fields are ignored at every level, and Lombok
 * generates accessors, equals and toString.
 */
package ru.renrafen.pro.device.vdt.trafficdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

/**
 * Инциденты с сервера TrafficData
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class TrafficDataIncidents {

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class Response {
        private List<Incident> incidents;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class Incident {
        /**
         * Вид инцидента, например "trafficAccident"
         */
        private String description;
        /**
         * Полоса движения инцидента или "все/неизвестно"
         */
        private String parameters;
    }
}
