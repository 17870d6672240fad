/*
 * Checks AdmsConverter on XML observations assembled from small helper strings. It covers rounding
 * and unit conversion of weather and road readings, wind-direction sectors, how a reading is
 * chosen by block and by quality, and the technical-state message listing missing and unreliable
 * readings. Quality 8500 is used as a good reading, and 8200 as one the converter reports as
 * unreliable.
 */
package ru.renrafen.pro.device.adms.frost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import org.junit.jupiter.api.Test;

import ru.renrafen.proxyboss.model.AdmsIndicators;
import ru.renrafen.proxyboss.model.Message;

class AdmsConverterTest {

    private static final XmlMapper XML = new XmlMapper();

    /** The given modules, then every station the converter reads, without readings of their own. */
    private static Observations observations(String... modules) throws Exception {
        StringBuilder xml = new StringBuilder("<observations>").append(String.join("", modules));
        // Filler modules carry only the code NONE, with a timestamp earlier than the readings the
        // tests add.
        for (String id : List.of("HY-RSS11E_1", "HY-RSS11E_2", "HY-VTF306BE_1", "HY-WDS6E_1")) {
            xml.append(module(id, values("2026-12-16T09:00:00Z", value("NONE", 8500, "0"))));
        }
        return XML.readValue(xml.append("</observations>").toString(), Observations.class);
    }

    /**
     * The nested observation elements and the source id are the shape that Observations is read
     * from.
     */
    private static String module(String id, String... dataValues) {
        return "<observation><observation><source><id>" + id + "</id></source>" + String.join("", dataValues)
                + "</observation></observation>";
    }

    private static String values(String timestamp, String... values) {
        return "<dataValues timestamp=\"" + timestamp + "\">" + String.join("", values) + "</dataValues>";
    }

    private static String value(String code, int quality, String text) {
        return "<dataValue code=\"" + code + "\" qualityValue=\"" + quality + "\">" + text + "</dataValue>";
    }

    /**
     * Wraps a single reading from the HY-WDS6E_1 station.
     */
    private static AdmsIndicators weather(String code, String text) throws Exception {
        return new AdmsConverter().getIndicators(observations(module("HY-WDS6E_1",
                values("2026-12-16T10:00:00Z", value(code, 8500, text)))));
    }

    @Test
    void roundsAndTranslatesEachIndicator() throws Exception {
        AdmsIndicators indicators = new AdmsConverter().getIndicators(observations(
                module("HY-WDS6E_1", values("2026-12-16T10:00:00Z", value("PRF", 8500, "0.45"), value("WS", 8500, "2.5"),
                        value("TA", 8500, "-2.5"), value("PA", 8500, "1013.25"), value("WGS", 8500, "12.49"))),
                module("HY-VTF306BE_1", values("2026-12-16T10:00:00Z", value("VIS", 8500, "487.6"))),
                module("HY-RSS11E_1", values("2026-12-16T10:00:00Z", value("GR", 8500, "0.345"), value("SST", 8500, "9"),
                        value("ILT", 8500, "0.25")))));

        // Examples: 0.45 becomes 0.5; 2.5 becomes 3 and -2.5 becomes -2, so halves round upward;
        // 1013.25 hPa becomes 760 mmHg; 12.49 becomes 12; visibility 487.6 becomes 480.
        assertEquals("0.5", indicators.getPrecipitationIntensity());
        assertEquals("3", indicators.getWindSpeedAvg());
        assertEquals("-2", indicators.getAirTemperature());
        assertEquals("760", indicators.getAbsolutAirPressure());
        assertEquals("12", indicators.getWindSpeedMax());
        assertEquals("480", indicators.getVisibility());
        assertEquals("0.35", indicators.getRoadAdhesionCoeficient());
        assertEquals("Слякоть", indicators.getRoadSurfaceCondition());
        assertEquals("0.3", indicators.getRoadPrecipitationIce());
        assertEquals("unsupported", indicators.getWMO());
        // Visibility 1234 becomes 1200, while 500 stays 500.
        assertEquals("1200", weatherVisibility("1234"));
        assertEquals("500", weatherVisibility("500"));
        assertEquals("Ошибка", new AdmsConverter().getIndicators(observations(module("HY-RSS11E_1",
                values("2026-12-16T10:00:00Z", value("SST", 8500, "4"))))).getRoadSurfaceCondition());
    }

    private static String weatherVisibility(String text) throws Exception {
        return new AdmsConverter().getIndicators(observations(module("HY-VTF306BE_1",
                values("2026-12-16T10:00:00Z", value("VIS", 8500, text))))).getVisibility();
    }

    @Test
    void windDirectionFallsIntoFortyFiveDegreeSectors() throws Exception {
        // Boundaries from the cases: 22.4 is still north and 22.5 starts north-east; 337.5 returns
        // to north, and -10 is north too.
        Map<String, String> sectors = Map.of("22.4", "Север", "22.5", "Северо-Восток", "67.5", "Восток",
                "157.4", "Юго-Восток", "202.5", "Юго-Запад", "292.5", "Северо-Запад", "337.5", "Север", "-10", "Север");
        sectors.forEach((degrees, rumb) -> {
            try {
                assertEquals(rumb, weather("WD", degrees).getWindDirectionRumb(), degrees);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void takesTheLatestBlockAndTheBestQualityReading() throws Exception {
        // HY-RSS11E_1's newest block holds TSURF 1 at quality 8200 and no WLT, and its older block
        // is ignored. HY-RSS11E_2's readings at 8500 win instead, giving 2 and 0.2.
        AdmsIndicators indicators = new AdmsConverter().getIndicators(observations(
                module("HY-RSS11E_1",
                        values("2026-12-16T10:05:00Z", value("TSURF", 8200, "1")),
                        values("2026-12-16T10:00:00Z", value("TSURF", 8500, "5"), value("WLT", 8500, "0.1"))),
                module("HY-RSS11E_2",
                        values("2026-12-16T10:00:00Z", value("TSURF", 8500, "2"), value("WLT", 8500, "0.2")))));

        assertEquals("2", indicators.getRoadTemperature());
        assertEquals("0.2", indicators.getRoadPrecipitationWater());
    }

    @Test
    void technicalStateNamesMissingAndUnreliableReadings() throws Exception {
        // VIS at quality 8200 is named unreliable, and every indicator with no reading is named
        // missing, so the state is a partial failure.
        Message.TechnicalState state = new AdmsConverter().getTechnicalState(observations(
                module("HY-VTF306BE_1", values("2026-12-16T10:00:00Z", value("VIS", 8200, "1000")))));

        assertEquals("Частичный отказ", state.getState());
        assertTrue(state.getMessage().startsWith("Отсутствуют показания: precipitationIntensity. Отсутствуют показания: windDirection. "));
        assertTrue(state.getMessage().contains(". Недостоверные показания: visibility. Отсутствуют показания: airTemperature"));

        // A good WD reading removes windDirection from the message.
        Message.TechnicalState valid = new AdmsConverter().getTechnicalState(observations(module("HY-WDS6E_1",
                values("2026-12-16T10:00:00Z", value("WD", 8500, "10")))));
        assertFalse(valid.getMessage().contains("windDirection"));

        // Observations are read directly here, without the filler stations, and roadTemperature is
        // still reported missing.
        Message.TechnicalState noRoadSensors = new AdmsConverter().getTechnicalState(XML.readValue("<observations>"
                + module("HY-WDS6E_1", values("2026-12-16T10:00:00Z", value("WD", 8500, "10"))) + "</observations>", Observations.class));
        assertTrue(noRoadSensors.getMessage().contains("Отсутствуют показания: roadTemperature"));
    }
}
