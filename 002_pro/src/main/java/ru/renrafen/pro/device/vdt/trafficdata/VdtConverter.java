/*
 * Converts VDT traffic responses into the DtIndicators and DtIncidents models. For indicators,
 * each detector indicator becomes a Lane built from its first interval's per-class counts and
 * speeds. A Summary is then aggregated from those finished lanes by parsing their string fields
 * back to numbers, so lanes must be fully built before the summary is made. For incidents, the
 * incidents are grouped by description, and five fixed categories each become a "0"/"1" flag plus
 * a lane list. All members are static and no state is kept between calls.
 */
package ru.renrafen.pro.device.vdt.trafficdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.renrafen.proxyboss.model.DtIncidents;
import ru.renrafen.proxyboss.model.DtIndicators;

public class VdtConverter {

    /**
     * Written in place of metrics this converter never computes: time between vehicles, occupancy
     * and every congestion field.
     */
    private static final String UNSUPPORTED = "unsupported";
    /**
     * Written as the lane list when a category has no incidents or no lane names. An incident
     * parameter equal to it, ignoring case, also replaces any lanes already collected.
     */
    private static final String ALL_UNKNOWN = "все/неизвестно";

    /**
     * These keys must match Incident.getDescription exactly, because they are looked up in the map
     * built by groupingBy; incidents with any other description are ignored.
     */
    private static final String TRAFFIC_ACCIDENT = "trafficAccident";
    private static final String CONGESTION = "congestion";
    private static final String VEHICLE_STOP = "vehicleStop";
    private static final String WRONG_DIRECTION = "wrongDirection";
    private static final String OTHER_INCIDENT = "otherIncident";

    /**
     * Holds only static helpers, so no instances are made.
     */
    private VdtConverter() {
    }

    public static DtIndicators convert(TrafficDataIndicators.Response response) {
        var dtIndicators = new DtIndicators();
        // With no indicators the result has neither lanes nor summary set. Returning here also
        // keeps mapToSummary from calling lanes.get(0) on an empty list.
        if (response.getIndicators().isEmpty()) {
            return dtIndicators;
        }
        var indicators = response.getIndicators();
        // Lane order follows indicator order, and the summary's per-class lists line up index by
        // index with each lane's lists.
        var lanes = indicators.stream().map(VdtConverter::mapToLane).collect(Collectors.toList());
        var summary = mapToSummary(lanes);

        dtIndicators.setLanes(lanes);
        dtIndicators.setSummary(summary);
        return dtIndicators;
    }

    private static DtIndicators.Lane mapToLane(TrafficDataIndicators.Indicator indicator) {
        // Only the first interval is read; an empty interval list throws
        // IndexOutOfBoundsException. Later intervals are never read.
        var intervalIntensityAndSpeedItems = indicator.getIntervalIntensityAndSpeedItems().get(0);

        var carTypeIntensityAndSpeedItems = intervalIntensityAndSpeedItems.getCarTypeIntensityAndSpeedItems();

        // Количество ТС в интервале 5 минут
        var numberOfVehiclesIn5Minutes = calcNumberOfVehiclesIn5Minutes(carTypeIntensityAndSpeedItems);

        // Количество ТС по классам (список)
        var numberOfVehiclesClassK = calcNumberOfVehiclesClassK(carTypeIntensityAndSpeedItems);

        // Часовая интенсивность ТС AVG
        var hourlyTrafficAvg = calcHourlyTrafficAvg(numberOfVehiclesIn5Minutes);

        // Часовая интенсивность ТС по классам (список)
        var hourlyTrafficClassKAvg = calcHourlyTrafficClassKAvg(numberOfVehiclesClassK);

        // Скорость транспортного потока AVG
        var speedOfVehiclesAvg = calcSpeedOfVehiclesAvg(carTypeIntensityAndSpeedItems);

        // Скорость транспортного потока по классам
        var speedOfVehiclesClassKAvg = calcSpeedOfVehiclesClassKAvg(carTypeIntensityAndSpeedItems);

        // Плотность потока
        var trafficDensityAvg = calcTrafficDensityAvg(numberOfVehiclesIn5Minutes, speedOfVehiclesAvg);

        // Numeric totals are stored as decimal strings, and mapToSummary relies on parsing them
        // back with Long.parseLong. Per-class values stay as List<Long>.
        var dtLane = new DtIndicators.Lane();
        dtLane.setLane(indicator.getGateInName());
        dtLane.setNumberOfVehiclesIn5minutes(String.valueOf(numberOfVehiclesIn5Minutes));
        dtLane.setNumberOfVehiclesClassK(numberOfVehiclesClassK);
        dtLane.setHourlyTrafficAvg(String.valueOf(hourlyTrafficAvg));
        dtLane.setHourlyTrafficClassKAvg(hourlyTrafficClassKAvg);
        dtLane.setSpeedOfVehiclesAvg(String.valueOf(speedOfVehiclesAvg));
        dtLane.setSpeedOfVehiclesClassKAvg(speedOfVehiclesClassKAvg);
        dtLane.setTrafficDensityAvg(String.valueOf(trafficDensityAvg));
        dtLane.setTimeBetweenVehiclesAvg(UNSUPPORTED);
        dtLane.setOccupancyTotal(UNSUPPORTED);
        return dtLane;
    }

    private static Long calcNumberOfVehiclesIn5Minutes(List<TrafficDataIndicators.CarTypeIntensityAndSpeedItems> carTypeIntensityAndSpeedItems) {
        // Total count over all vehicle classes in the interval. An empty class list gives 0.
        return carTypeIntensityAndSpeedItems.stream().mapToLong(TrafficDataIndicators.CarTypeIntensityAndSpeedItems::getCarCount).sum();
    }

    /**
     * Returns one count per class, in the same order as the source items; the summary adds these
     * lists position by position.
     */
    private static List<Long> calcNumberOfVehiclesClassK(List<TrafficDataIndicators.CarTypeIntensityAndSpeedItems> carTypeIntensityAndSpeedItems) {
        return carTypeIntensityAndSpeedItems
                .stream()
                .map(TrafficDataIndicators.CarTypeIntensityAndSpeedItems::getCarCount)
                .collect(Collectors.toList());
    }

    private static Long calcSpeedOfVehiclesAvg(List<TrafficDataIndicators.CarTypeIntensityAndSpeedItems> carTypeIntensityAndSpeedItems) {
        // The sum covers every class, but the divisor counts only classes with a positive speed,
        // so zero-speed classes do not pull the mean down. Example: speeds 60, 0 and 45 give 105 /
        // 2 = 52.5, which rounds to 53. If every speed is 0, the quotient is 0.0/0 = NaN and
        // Math.round returns 0.
        var sumAvg = carTypeIntensityAndSpeedItems.stream().mapToLong(TrafficDataIndicators.CarTypeIntensityAndSpeedItems::getAvgSpeed).sum();
        var count = carTypeIntensityAndSpeedItems.stream().filter(item -> item.getAvgSpeed() > 0).count();
        return Math.round(((double)sumAvg/count));
    }

    private static List<Long> calcSpeedOfVehiclesClassKAvg(List<TrafficDataIndicators.CarTypeIntensityAndSpeedItems> carTypeIntensityAndSpeedItems) {
        return carTypeIntensityAndSpeedItems
                .stream()
                .map(TrafficDataIndicators.CarTypeIntensityAndSpeedItems::getAvgSpeed)
                .collect(Collectors.toList());
    }

    private static Long calcHourlyTrafficAvg(Long numberOfVehiclesIn5Minutes) {
        // Scales a 5-minute count to an hourly rate (12 intervals per hour). For example, 17
        // vehicles give 204.
        return numberOfVehiclesIn5Minutes * 12;
    }

    private static List<Long> calcHourlyTrafficClassKAvg(List<Long> numberOfVehiclesClassK) {
        return numberOfVehiclesClassK
                .stream()
                .map(cars -> cars * 12)
                .collect(Collectors.toList());
    }

    private static Long calcTrafficDensityAvg(Long numberOfVehiclesIn5Minutes, Long speedOfVehiclesAvg) {
        // Count divided by mean speed, scaled by 12. For example, 20 vehicles at 50 give 0.4 × 12
        // = 4.8, which rounds to 5. A mean speed of 0 gives a density of 0.
        return speedOfVehiclesAvg == 0 ? 0 : Math.round(((double)numberOfVehiclesIn5Minutes / speedOfVehiclesAvg) * 12);
    }

    private static DtIndicators.Summary mapToSummary(List<DtIndicators.Lane> lanes) {
        // Every input comes from the lanes already built by mapToLane, not from the raw response.
        var summaryNumberOfVehiclesIn5Minutes = calcSummaryNumberOfVehiclesIn5Minutes(lanes);
        var summaryNumberOfVehiclesClassK = calcSummaryNumberOfVehiclesClassK(lanes);
        var summaryHourlyTrafficAvg = calcSummaryHourlyTrafficAvg(summaryNumberOfVehiclesIn5Minutes);
        var summaryHourlyTrafficClassKAvg = calcSummaryHourlyTrafficClassKAvg(summaryNumberOfVehiclesClassK);
        var summarySpeedOfVehiclesAvg = calcSummarySpeedOfVehiclesAvg(lanes);
        var summarySpeedOfVehiclesClassKAvg = calcSummarySpeedOfVehiclesClassKAvg(lanes);
        var summaryTrafficDensityAvg = calcSummaryTrafficDensityAvg(summaryNumberOfVehiclesIn5Minutes, summarySpeedOfVehiclesAvg);

        var summary = new DtIndicators.Summary();
        summary.setNumberOfVehiclesIn5minutes(String.valueOf(summaryNumberOfVehiclesIn5Minutes));
        summary.setNumberOfVehiclesClassK(summaryNumberOfVehiclesClassK);
        summary.setHourlyTrafficAvg(String.valueOf(summaryHourlyTrafficAvg));
        summary.setHourlyTrafficClassKAvg(summaryHourlyTrafficClassKAvg);
        summary.setSpeedOfVehiclesAvg(String.valueOf(summarySpeedOfVehiclesAvg));
        summary.setSpeedOfVehiclesClassKAvg(summarySpeedOfVehiclesClassKAvg);
        summary.setTrafficDensityAvg(String.valueOf(summaryTrafficDensityAvg));
        summary.setTimeBetweenVehiclesAvg(UNSUPPORTED);
        summary.setOccupancyTotal(UNSUPPORTED);
        return summary;
    }

    private static Long calcSummaryNumberOfVehiclesIn5Minutes(List<DtIndicators.Lane> lanes) {
        return lanes
                .stream()
                .mapToLong(lane -> Long.parseLong(lane.getNumberOfVehiclesIn5minutes()))
                .sum();
    }

    private static List<Long> calcSummaryNumberOfVehiclesClassK(List<DtIndicators.Lane> lanes) {
        // Starts from a copy of the first lane's list, so that lane's own list is never changed.
        // Each later lane is added element-wise. A later lane with more classes than the first
        // lane throws IndexOutOfBoundsException at summary.get(j). Example: [3, 1] and [2, 4] give
        // [5, 5].
        var numberOfVehiclesClassK = lanes.get(0).getNumberOfVehiclesClassK();
        var summary = new ArrayList<>(numberOfVehiclesClassK);
        for (var i = 1; i < lanes.size(); i++) {
            var nextLane = lanes.get(i);
            var nextLaneNumberOfVehiclesClassK = nextLane.getNumberOfVehiclesClassK();
            for (var j = 0; j < nextLaneNumberOfVehiclesClassK.size(); j++) {
                var summaryNumber = summary.get(j);
                summaryNumber += nextLaneNumberOfVehiclesClassK.get(j);
                summary.set(j, summaryNumber);
            }
        }
        return summary;
    }

    private static List<Long> calcSummaryHourlyTrafficClassKAvg(List<Long> summaryNumberOfVehiclesClassK) {
        return summaryNumberOfVehiclesClassK
                .stream()
                .map(number -> number * 12)
                .collect(Collectors.toList());
    }

    private static Long calcSummaryHourlyTrafficAvg(Long summaryNumberOfVehiclesIn5Minutes) {
        // Same ×12 hourly scaling as calcHourlyTrafficAvg, applied to the total over all lanes.
        return summaryNumberOfVehiclesIn5Minutes * 12;
    }

    private static Long calcSummarySpeedOfVehiclesAvg(List<DtIndicators.Lane> lanes) {
        // Plain mean of the lane averages. Unlike the per-lane mean, lanes with a speed of 0 still
        // count in the divisor. For example, lane speeds 53 and 0 give 26.5, which rounds to 27.
        long sumAvg = lanes.stream().mapToLong(lane -> Long.parseLong(lane.getSpeedOfVehiclesAvg())).sum();
        return Math.round(((double) sumAvg/lanes.size()));
    }

    private static List<Long> calcSummarySpeedOfVehiclesClassKAvg(List<DtIndicators.Lane> lanes) {
        var speedOfVehiclesClassKAvg = lanes.get(0).getSpeedOfVehiclesClassKAvg();

        // Both lists are sized from the first lane and zero-filled. They hold running speed totals
        // and counts of nonzero speeds for each class. The same length rule as the class-count
        // summary applies.
        var summary = new ArrayList<>(speedOfVehiclesClassKAvg);
        Collections.fill(summary, 0L);

        var summaryNotZeroCount = new ArrayList<>(speedOfVehiclesClassKAvg);
        Collections.fill(summaryNotZeroCount, 0L);

        for (var nextLane : lanes) { // iterate over a lanes
            var nextLaneSpeedOfVehiclesClassKAvg = nextLane.getSpeedOfVehiclesClassKAvg();
            for (var j = 0; j < nextLaneSpeedOfVehiclesClassKAvg.size(); j++) {
                var nextLaneSpeedOfVehicle = nextLaneSpeedOfVehiclesClassKAvg.get(j);
                // Zero speeds are skipped, so a class with no traffic in one lane does not lower
                // that class's average.
                if (nextLaneSpeedOfVehicle != 0) {
                    var count = summaryNotZeroCount.get(j);
                    summaryNotZeroCount.set(j, count+1);
                    var summarySpeed = summary.get(j);
                    summary.set(j, summarySpeed + nextLaneSpeedOfVehicle);
                }
            }
        }

        // calculation avg
        for (int i = 0; i < summary.size(); i++) {
            Long count = summaryNotZeroCount.get(i);
            // Classes with no nonzero speed in any lane stay at 0. Long division truncates here:
            // speeds 50 and 55 give 105 / 2 = 52, not 53.
            if (count != 0) {
                var summarySpeed = summary.get(i);
                summary.set(i,summarySpeed / count);
            }
        }

        return summary;
    }

    private static Long calcSummaryTrafficDensityAvg(Long summaryNumberOfVehiclesIn5Minutes, Long summarySpeedOfVehiclesAvg) {
        // Same formula as the per-lane density, with the same results when the speed is 0.
        return summarySpeedOfVehiclesAvg == 0 ? 0 : Math.round(((double)summaryNumberOfVehiclesIn5Minutes / summarySpeedOfVehiclesAvg) * 12);
    }

    public static DtIncidents convert(TrafficDataIncidents.Response incidents) {
        var dtIncidents = new DtIncidents();
        // A null response gives an empty DtIncidents. A response with a null incident list is not
        // checked here, and groupingBy throws NullPointerException on any incident with a null
        // description.
        if ( incidents == null ) {
            return dtIncidents;
        }
        var descriptions = incidents
                .getIncidents()
                .stream()
                .collect(Collectors.groupingBy(TrafficDataIncidents.Incident::getDescription));

        var trafficAccidents = getTrafficAccidents(descriptions);
        var congestion = getCongestion(descriptions);
        var vehicleStop = getVehicleStop(descriptions);
        var wrongDirection = getWrongDirection(descriptions);
        var otherIncident = getOtherIncident(descriptions);

        // Categories are always added in this fixed order, each exactly once, whether or not any
        // incident of that kind was found.
        dtIncidents.addIncident(trafficAccidents);
        dtIncidents.addIncident(congestion);
        dtIncidents.addIncident(vehicleStop);
        dtIncidents.addIncident(wrongDirection);
        dtIncidents.addIncident(otherIncident);
        return dtIncidents;
    }

    private static DtIncidents.TrafficAccidents getTrafficAccidents(Map<String, List<TrafficDataIncidents.Incident>> descriptions) {
        var incidents = descriptions.get(TRAFFIC_ACCIDENT);
        var trafficAccidents = new DtIncidents.TrafficAccidents();
        // A missing key or an empty group gives flag "0" with ALL_UNKNOWN. Any incident gives "1",
        // and the lanes come from getLaneName. The next three category methods follow the same
        // pattern.
        if (incidents == null || incidents.isEmpty()) {
            trafficAccidents.setTrafficAccident("0");
            trafficAccidents.setTrafficAccidentLanes(ALL_UNKNOWN);
        } else {
            trafficAccidents.setTrafficAccident("1");
            trafficAccidents.setTrafficAccidentLanes(getLaneName(incidents));
        }
        return trafficAccidents;
    }

    private static DtIncidents.Congestion getCongestion(Map<String, List<TrafficDataIncidents.Incident>> descriptions) {
        // The looked-up group is not used; congestion is always reported as UNSUPPORTED.
        var incidents = descriptions.get(CONGESTION);
        var congestion = new DtIncidents.Congestion();
        congestion.setCongestion(UNSUPPORTED);
        congestion.setCongestionLanes(UNSUPPORTED);
        return congestion;
    }

    private static DtIncidents.VehicleStop getVehicleStop(Map<String, List<TrafficDataIncidents.Incident>> descriptions) {
        var incidents = descriptions.get(VEHICLE_STOP);
        var vehicleStop = new DtIncidents.VehicleStop();
        if (incidents == null || incidents.isEmpty()) {
            vehicleStop.setVehicleStop("0");
            vehicleStop.setVehicleStopLanes(ALL_UNKNOWN);
        } else {
            vehicleStop.setVehicleStop("1");
            vehicleStop.setVehicleStopLanes(getLaneName(incidents));
        }
        return vehicleStop;
    }

    private static DtIncidents.WrongDirection getWrongDirection(Map<String, List<TrafficDataIncidents.Incident>> descriptions) {
        var incidents = descriptions.get(WRONG_DIRECTION);
        var wrongDirection = new DtIncidents.WrongDirection();
        if (incidents == null || incidents.isEmpty()) {
            wrongDirection.setWrongDirection("0");
            wrongDirection.setWrongDirectionLanes(ALL_UNKNOWN);
        } else {
            wrongDirection.setWrongDirection("1");
            wrongDirection.setWrongDirectionLanes(getLaneName(incidents));
        }
        return wrongDirection;
    }

    private static DtIncidents.OtherIncident getOtherIncident(Map<String, List<TrafficDataIncidents.Incident>> descriptions) {
        var incidents = descriptions.get(OTHER_INCIDENT);
        var otherIncident = new DtIncidents.OtherIncident();
        if (incidents == null || incidents.isEmpty()) {
            otherIncident.setOtherIncident("0");
            otherIncident.setOtherIncidentLanes(ALL_UNKNOWN);
        } else {
            otherIncident.setOtherIncident("1");
            otherIncident.setOtherIncidentLanes(getLaneName(incidents));
        }
        return otherIncident;
    }

    private static String getLaneName(List<TrafficDataIncidents.Incident> incidents) {
        var laneName = new StringBuilder();
        for (var incident : incidents) {
            var parameters = incident.getParameters();
            // Checked before appending, so ALL_UNKNOWN wins even after other lanes were collected.
            // For example, "1" then ALL_UNKNOWN gives ALL_UNKNOWN.
            if (parameters.equalsIgnoreCase(ALL_UNKNOWN)) {
                laneName = new StringBuilder(ALL_UNKNOWN);
                break;// если все/неизвестно, то отдельные полосы не перечисляем
            }
            // Lanes are joined with "/" in incident order and without removing duplicates. For
            // example, "1", "2" and "2" give "1/2/2".
            if (laneName.length() == 0) {
                laneName.append(parameters);
            } else {
                laneName.append("/").append(parameters);
            }
        }
        // Ensures that a list which produced no lane text still yields ALL_UNKNOWN rather than an
        // empty string.
        if (laneName.length() == 0) {
            laneName.append(ALL_UNKNOWN);
        }
        return laneName.toString();
    }
}
