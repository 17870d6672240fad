/*
 * Checks the two traffic converters against sample data and inline JSON. DtConverter turns
 * SmartRoad statistics into per-lane and summary DtIndicators, and VdtConverter does the same for
 * TrafficData indicators and incidents. Figures come out as strings or lists of longs, and an
 * indicator a source cannot supply is rendered as "unsupported". The sample files are read through
 * a relative path, so the tests expect to run from the module directory.
 */
package ru.renrafen.pro.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

import ru.renrafen.pro.device.dt.smartroad.DtConverter;
import ru.renrafen.pro.device.dt.smartroad.SmartRoadIndicators;
import ru.renrafen.pro.device.vdt.trafficdata.TrafficDataIncidents;
import ru.renrafen.pro.device.vdt.trafficdata.TrafficDataIndicators;
import ru.renrafen.pro.device.vdt.trafficdata.VdtConverter;
import ru.renrafen.proxyboss.model.DtIncidents;
import ru.renrafen.proxyboss.model.DtIndicators;

/**
 * The sample data of stubs/data: SmartRoad lanes of 20 and 10 vehicles, TrafficData gates of 17 and 10.
 */
class TrafficConvertersTest {

    /**
     * A plain mapper with no extra modules; it also turns results into trees, so that their
     * serialized form can be checked.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void dtLanesAndSummaryFromSmartRoad() throws Exception {
        DtIndicators dt = DtConverter.convert(JSON.readValue(new File("../stubs/data/smartroad-stat.json"), SmartRoadIndicators.class));
        JsonNode record = JSON.valueToTree(dt);

        // The second lane holds 10 vehicles, and its hourly figure of 120 is 10 × 12 five-minute
        // windows; the summary gives 30 = 20 + 10, and 360 = 30 × 12 per hour.
        DtIndicators.Lane lane = dt.getLanes().get(1);
        assertEquals("120", lane.getHourlyTrafficAvg());
        assertEquals("2", lane.getTrafficDensityAvg());
        assertEquals("7.0", lane.getOccupancyTotal());
        DtIndicators.Summary summary = dt.getSummary();
        assertEquals("30", summary.getNumberOfVehiclesIn5minutes());
        assertEquals(List.of(2L, 23L, 2L, 1L, 2L, 0L), summary.getNumberOfVehiclesClassK());
        assertEquals("360", summary.getHourlyTrafficAvg());
        assertEquals("55", summary.getSpeedOfVehiclesAvg());
        assertEquals("22", summary.getTimeBetweenVehiclesAvg());
        assertEquals("9.5", summary.getOccupancyTotal());
        // For SmartRoad, the class speed averages serialize as the string "unsupported" rather
        // than as a list.
        assertEquals("unsupported", record.path("summary").path("speedOfVehiclesClassKAvg").asText());
        assertEquals("3", summary.getTrafficDensityAvg());

        // read as the program's RestTemplate reads them: an afternoon window with a zone offset, a standing lane
        SmartRoadIndicators afternoon = Jackson2ObjectMapperBuilder.json().build().readValue("{\"message_data\":[{\"data\":[{"
                + "\"rangeStart\":\"2026-12-16T14:05:00+03:00\",\"lanes\":[{\"lane\":1,\"volume\":4,\"class_0\":4,\"class_1\":0,"
                + "\"class_2\":0,\"class_3\":0,\"class_4\":0,\"class_5\":0,\"speed_avg\":0,\"headway_avg\":0,\"occupancy_prc\":100,"
                + "\"occupancy_per\":\"2026-12-16 12:30:00\"}]}]}]}", SmartRoadIndicators.class);
        // rangeStart keeps its wall-clock time as a LocalDateTime and drops the +03:00 offset,
        // while occupancy_per, which has no offset, is read as the UTC instant shown.
        SmartRoadIndicators.Data window = afternoon.getMessageData().get(0).getData().get(0);
        assertEquals(LocalDateTime.of(2026, 12, 16, 14, 5), window.getRangeStart());
        assertEquals(Instant.parse("2026-12-16T12:30:00Z"), window.getLanes().get(0).getOccupancyPer().toInstant());
        // A lane of 4 vehicles with speed 0 and occupancy 100 yields a density of "0".
        assertEquals("0", DtConverter.convert(afternoon).getSummary().getTrafficDensityAvg());
    }

    @Test
    void vdtLanesAndSummaryFromTrafficData() throws Exception {
        // The response wrapper is filled by hand; only its indicator array comes from the file.
        TrafficDataIndicators.Response response = new TrafficDataIndicators.Response();
        response.setIndicators(List.of(JSON.readValue(new File("../stubs/data/trafficdata-indicators.json"),
                TrafficDataIndicators.Indicator[].class)));
        DtIndicators vdt = VdtConverter.convert(response);

        // The first gate holds 17 vehicles; with the second gate's 10, the summary is 27.
        DtIndicators.Lane lane = vdt.getLanes().get(0);
        assertEquals("17", lane.getNumberOfVehiclesIn5minutes());
        assertEquals("53", lane.getSpeedOfVehiclesAvg());
        assertEquals("4", lane.getTrafficDensityAvg());
        DtIndicators.Summary summary = vdt.getSummary();
        assertEquals("27", summary.getNumberOfVehiclesIn5minutes());
        assertEquals(List.of(20L, 2L, 5L), summary.getNumberOfVehiclesClassK());
        // Each hourly class figure is 12 times the class count: 20, 2 and 5 become 240, 24 and 60.
        assertEquals(List.of(240L, 24L, 60L), summary.getHourlyTrafficClassKAvg());
        assertEquals("49", summary.getSpeedOfVehiclesAvg());
        assertEquals(List.of(55L, 40L, 45L), summary.getSpeedOfVehiclesClassKAvg());
        assertEquals("7", summary.getTrafficDensityAvg());
        // Unlike SmartRoad, TrafficData serializes the class speed averages as a JSON number
        // array.
        assertEquals("[55,40,45]", JSON.valueToTree(vdt).path("summary").path("speedOfVehiclesClassKAvg").toString());
    }

    @Test
    void vdtIncidentsByKindWithTheirLanes() throws Exception {
        TrafficDataIncidents.Response response = new TrafficDataIncidents.Response();
        response.setIncidents(List.of(JSON.readValue("[{\"description\":\"trafficAccident\",\"parameters\":\"1\"},"
                + "{\"description\":\"trafficAccident\",\"parameters\":\"2\"},{\"description\":\"vehicleStop\",\"parameters\":\"3\"},"
                + "{\"description\":\"vehicleStop\",\"parameters\":\"все/неизвестно\"},{\"description\":\"other\",\"parameters\":\"1\"}]",
                TrafficDataIncidents.Incident[].class)));

        // Indicators come out as one entry per kind, in a fixed order: trafficAccident,
        // congestion, vehicleStop, wrongDirection, otherIncident.
        JsonNode incidents = JSON.valueToTree(VdtConverter.convert(response).getIndicators());

        // The two accidents give the value "1" (not a count of 2) and the lanes "1/2"; a
        // vehicleStop whose lanes include "все/неизвестно" reports only that text; kinds with no
        // matching incident, including the one described as "other", give "0"; congestion is
        // "unsupported".
        assertEquals("[{\"trafficAccident\":\"1\",\"trafficAccidentLanes\":\"1/2\"},"
                + "{\"congestion\":\"unsupported\",\"congestionLanes\":\"unsupported\"},"
                + "{\"vehicleStop\":\"1\",\"vehicleStopLanes\":\"все/неизвестно\"},"
                + "{\"wrongDirection\":\"0\",\"wrongDirectionLanes\":\"все/неизвестно\"},"
                + "{\"otherIncident\":\"0\",\"otherIncidentLanes\":\"все/неизвестно\"}]", incidents.toString());
        // A fresh DtIncidents starts with an empty indicator list.
        assertEquals(0, new DtIncidents().getIndicators().size());
    }
}
