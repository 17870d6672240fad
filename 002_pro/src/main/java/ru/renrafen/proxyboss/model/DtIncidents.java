/*
 * Collects incidents of several kinds in one list. Each nested class pairs a flag with its lanes
 * text, and addIncident appends instances in call order, keeping duplicates.
 */
package ru.renrafen.proxyboss.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Инциденты ДТ по видам: признак "0"/"1" и полосы движения.
 */
@Data
public class DtIncidents {

    /**
     * Добавленные инциденты в порядке добавления.
     */
    private List<Object> indicators = new ArrayList<>();

    /**
     * Accepts any object because the list is typed Object; nothing checks that the incident is one
     * of the nested kinds.
     */
    public void addIncident(Object incident) {
        indicators.add(incident);
    }

    @Data
    public static class TrafficAccidents {
        private String trafficAccident;
        private String trafficAccidentLanes;
    }

    @Data
    public static class Congestion {
        private String congestion;
        private String congestionLanes;
    }

    @Data
    public static class VehicleStop {
        private String vehicleStop;
        private String vehicleStopLanes;
    }

    @Data
    public static class WrongDirection {
        private String wrongDirection;
        private String wrongDirectionLanes;
    }

    @Data
    public static class OtherIncident {
        private String otherIncident;
        private String otherIncidentLanes;
    }
}
