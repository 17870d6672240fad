/*
 * Converts one Observations snapshot from a set of road weather sensors into an AdmsIndicators
 * record and a TechnicalState report. convert looks up four sensor observations by source id and
 * reads coded values from each into small maps. It gathers the candidates for each indicator into
 * a list, then runs one fill method per indicator. Each fill method picks the candidate with the
 * highest qualityValue, records a missing or off-state reading in the shared TechnicalState, and
 * writes a rounded or translated value into the shared AdmsIndicators. Both result objects are
 * instance fields that every convert call starts anew, so a snapshot's result carries nothing of
 * an earlier one.
 */
package ru.renrafen.pro.device.adms.frost;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import ru.renrafen.pro.device.adms.frost.Observations.DataValue;
import ru.renrafen.pro.device.adms.frost.Observations.DataValues;
import ru.renrafen.pro.device.adms.frost.Observations.Observation;
import ru.renrafen.proxyboss.model.AdmsIndicators;
import ru.renrafen.proxyboss.model.Message;
import ru.renrafen.proxyboss.model.Message.TechnicalState;

/**
 * Prototype scope makes the container hand out a new instance for each lookup or injection, so
 * each instance owns its own indicator and state objects.
 */
@Component
@Scope(value = "prototype")
public class AdmsConverter {

    /**
     * Written into indicators that have no sensor source here, in place of a reading.
     */
    private static final String UNSUPPORTED = "unsupported";
    /**
     * The only qualityValue that fillTechnicalState accepts as a valid reading; any other present
     * value is reported as unreliable.
     */
    private static final int VALID_STATE = 8500;

    /**
     * Indicator names that fill methods pass to fillTechnicalState, so they appear verbatim in the
     * technical state message.
     */
    private static final String WMO = "wMO";
    private static final String WEATHER_TYPE = "weatherType";
    private static final String WEATHER_TYPE_EXTENDED = "weatherTypeExtended";
    private static final String PRECIPITATION_TYPE = "precipitationType";
    private static final String PRECIPITATION_INTENSITY = "precipitationIntensity";
    private static final String WIND_DIRECTION = "windDirection";
    private static final String WIND_DIRECTION_RUMB = "windDirectionRumb";
    private static final String WIND_SPEED_AVG = "windSpeedAvg";
    private static final String WIND_SPEED_MAX = "windSpeedMax";
    private static final String VISIBILITY = "visibility";
    private static final String AIR_TEMPERATURE = "airTemperature";
    private static final String RELATIVE_HUMIDITY = "relativeHumidity";
    private static final String ABSOLUTE_AIR_PRESSURE = "absolutAirPressure";
    private static final String DEW_POINT = "dewPoint";
    private static final String ROAD_ADHESION_COEFICIENT = "roadAdhesionCoeficient";
    private static final String ROAD_SURFACE_CONDITION = "roadSurfaceCondition";
    private static final String ROAD_PRECIPITATION_WATER = "roadPrecipitationWater";
    private static final String ROAD_PRECIPITATION_ICE = "roadPrecipitationIce";
    private static final String ROAD_PRECIPITATION_SNOW = "roadPrecipitationSnow";
    private static final String ROAD_TEMPERATURE = "roadTemperature";
    private static final String GROUND_TEMPERATURE = "groundTemperature";

    /**
     * Made anew and filled by each convert call and returned by reference from getIndicators; a
     * field whose reading is absent stays unset.
     */
    private AdmsIndicators admsIndicators = new AdmsIndicators();
    /**
     * Made anew by each convert call; fillTechnicalState only ever sets the failure state and
     * appends text within that call.
     */
    private Message.TechnicalState technicalState = new Message.TechnicalState();

    /**
     * Runs the whole conversion and returns the indicator object; calling getTechnicalState
     * afterwards on the same instance runs convert again and gives that snapshot's state.
     */
    public AdmsIndicators getIndicators(Observations observations) {
        convert(observations);
        return admsIndicators;
    }

    /**
     * Same conversion as getIndicators but returns the state object; each getter performs its own
     * full convert pass over the snapshot it is given.
     */
    public Message.TechnicalState getTechnicalState(Observations observations) {
        convert(observations);
        return technicalState;
    }

    /**
     * Builds one candidate list per indicator, adds each station's reading to the matching lists,
     * then hands every list to its fill method. Lists for indicators with no sensor here stay
     * empty, and their fill methods ignore the list and write UNSUPPORTED.
     */
    private void convert(Observations observations) {
        admsIndicators = new AdmsIndicators();
        technicalState = new Message.TechnicalState();
        //все даннные по показателям
        List<Optional<DataValue>> wMO = new ArrayList<>();
        List<Optional<DataValue>> weatherType = new ArrayList<>();
        List<Optional<DataValue>> weatherTypeExtended = new ArrayList<>();
        List<Optional<DataValue>> precipitationType = new ArrayList<>();
        List<Optional<DataValue>> precipitationIntensity = new ArrayList<>();
        List<Optional<DataValue>> windDirection = new ArrayList<>();
        List<Optional<DataValue>> windDirectionRumb = new ArrayList<>();
        List<Optional<DataValue>> windSpeedAvg = new ArrayList<>();
        List<Optional<DataValue>> windSpeedMax = new ArrayList<>();
        List<Optional<DataValue>> visibility = new ArrayList<>();
        List<Optional<DataValue>> airTemperature = new ArrayList<>();
        List<Optional<DataValue>> relativeHumidity = new ArrayList<>();
        List<Optional<DataValue>> absolutAirPressure = new ArrayList<>();
        List<Optional<DataValue>> dewPoint = new ArrayList<>();
        List<Optional<DataValue>> roadAdhesionCoeficient = new ArrayList<>();
        List<Optional<DataValue>> roadSurfaceCondition = new ArrayList<>();
        List<Optional<DataValue>> roadPrecipitationWater = new ArrayList<>();
        List<Optional<DataValue>> roadPrecipitationIce = new ArrayList<>();
        List<Optional<DataValue>> roadPrecipitationSnow = new ArrayList<>();
        List<Optional<DataValue>> roadTemperature = new ArrayList<>();
        List<Optional<DataValue>> groundTemperature = new ArrayList<>();

        //поиск выборок из объекта Observations по определённому id
        Optional<Observation> hyrss11e1Observation = findObservationBySourceId(observations, "HY-RSS11E_1");
        // The two HY-RSS11E sensors are looked up separately so both can compete for the road
        // indicators; matching is case-insensitive and takes the first observation whose nested
        // source id fits.
        Optional<Observation> hyrss11e2Observation = findObservationBySourceId(observations, "HY-RSS11E_2");
        Optional<Observation> hyvtf306be1Observation = findObservationBySourceId(observations, "HY-VTF306BE_1");
        Optional<Observation> hywds6e1Observation = findObservationBySourceId(observations, "HY-WDS6E_1");

        //модули
        Map<String, Optional<DataValue>> hyrss11e1 = readModuleHyrss11e(hyrss11e1Observation);
        // Both RSS11E observations go through the same reader, so their maps have identical keys
        // and can feed the same lists.
        Map<String, Optional<DataValue>> hyrss11e2 = readModuleHyrss11e(hyrss11e2Observation);
        Map<String, Optional<DataValue>> hyvtf306be1 = readModuleHyvtf306be1(hyvtf306be1Observation);
        Map<String, Optional<DataValue>> hywds6e1 = readModuleHywds6e1(hywds6e1Observation);

        //Показатели

        //из станции "HY-RSS11E_1"
        roadPrecipitationIce.add(hyrss11e1.get("ilt"));
        roadPrecipitationSnow.add(hyrss11e1.get("slt"));
        roadPrecipitationWater.add(hyrss11e1.get("wlt"));
        roadTemperature.add(hyrss11e1.get("tsurf"));
        roadSurfaceCondition.add(hyrss11e1.get("sst"));
        roadAdhesionCoeficient.add(hyrss11e1.get("gr"));

        //из станции "HY-RSS11E_2"
        roadPrecipitationIce.add(hyrss11e2.get("ilt"));
        // The second road sensor feeds the same lists as the first, so each road list holds two
        // candidates and extractDataValue keeps the one with the higher qualityValue; on a tie
        // this second one wins, because the sort is stable and the last element is kept.
        roadPrecipitationSnow.add(hyrss11e2.get("slt"));
        roadPrecipitationWater.add(hyrss11e2.get("wlt"));
        roadTemperature.add(hyrss11e2.get("tsurf"));
        roadSurfaceCondition.add(hyrss11e2.get("sst"));
        roadAdhesionCoeficient.add(hyrss11e2.get("gr"));

        //из станции "HY-VTF306BE_1"
        visibility.add(hyvtf306be1.get("vis"));

        //из станции "HY-WDS6E_1"
        precipitationIntensity.add(hywds6e1.get("prf"));
        // The same wd reading feeds both the numeric direction and the rumb name, so a bad wd
        // reading is reported twice, once under each indicator name.
        windDirectionRumb.add(hywds6e1.get("wd"));
        windDirection.add(hywds6e1.get("wd"));
        windSpeedAvg.add(hywds6e1.get("ws"));
        airTemperature.add(hywds6e1.get("ta"));
        dewPoint.add(hywds6e1.get("td"));
        absolutAirPressure.add(hywds6e1.get("pa"));
        relativeHumidity.add(hywds6e1.get("rh"));
        windSpeedMax.add(hywds6e1.get("wgs"));

        //заполение полей данными
        fillWMO(admsIndicators, technicalState, wMO);
        // The order of these calls fixes the order of entries in the technical state message,
        // since each failing indicator appends its text after the earlier ones.
        fillWeatherType(admsIndicators, technicalState, weatherType);
        fillWeatherTypeExtended(admsIndicators, technicalState, weatherTypeExtended);
        fillPrecipitationType(admsIndicators, technicalState, precipitationType);
        fillPrecipitationIntensity(admsIndicators, technicalState, precipitationIntensity);
        fillWindDirection(admsIndicators, technicalState, windDirection);
        fillWindDirectionRumb(admsIndicators, technicalState, windDirectionRumb);
        fillWindSpeedAvg(admsIndicators, technicalState, windSpeedAvg);
        fillWindSpeedMax(admsIndicators, technicalState, windSpeedMax);
        fillVisibility(admsIndicators, technicalState, visibility);
        fillAirTemperature(admsIndicators, technicalState, airTemperature);
        fillRelativeHumidity(admsIndicators, technicalState, relativeHumidity);
        fillAbsolutAirPressure(admsIndicators, technicalState, absolutAirPressure);
        fillDewPoint(admsIndicators, technicalState, dewPoint);
        fillRoadAdhesionCoeficient(admsIndicators, technicalState, roadAdhesionCoeficient);
        fillRoadSurfaceCondition(admsIndicators, technicalState, roadSurfaceCondition);
        fillRoadPrecipitationWater(admsIndicators, technicalState, roadPrecipitationWater);
        fillRoadPrecipitationIce(admsIndicators, technicalState, roadPrecipitationIce);
        fillRoadPrecipitationSnow(admsIndicators, technicalState, roadPrecipitationSnow);
        fillRoadTemperature(admsIndicators, technicalState, roadTemperature);
        fillGroundTemperature(admsIndicators, technicalState, groundTemperature);
    }

    /**
     * Чтение данных со станции HY-VTF306BE
     * @param optionalOfObservation данные с характеристиками станции в виде Observation
     * @return хэш-таблицу
     */
    private Map<String, Optional<DataValue>> readModuleHyvtf306be1(Optional<Observation> optionalOfObservation) {
        // Only the VIS code is read; when the observation is absent the returned map is empty.
        HashMap<String, Optional<DataValue>> moduleIndicators = new HashMap<>();

        if (optionalOfObservation.isPresent()) {                                                                                                  //считывание данных из модуля HY-VTF306BE
            moduleIndicators.put("vis", findDataValueByCodeInObservation(optionalOfObservation.get(), "VIS"));
        }
        return moduleIndicators;
    }

    /**
     * Чтение данных со станции HY-RSS11E
     * @param optionalOfObservation данные с характеристиками станции в виде Observation
     * @return хэш-таблицу
     */
    private Map<String, Optional<DataValue>> readModuleHyrss11e(Optional<Observation> optionalOfObservation) {
        // Stores six road codes under the lowercase keys that convert reads; each value is the
        // newest matching reading, or Optional.empty when the code is not found, and an absent
        // observation yields an empty map.
        HashMap<String, Optional<DataValue>> moduleIndicators = new HashMap<>();

        if (optionalOfObservation.isPresent()) {                                                                                                  //считывание данных из модуля HY-RSS11E
            Observation observation = optionalOfObservation.get();
            moduleIndicators.put("ilt", findDataValueByCodeInObservation(observation, "ILT"));
            moduleIndicators.put("slt", findDataValueByCodeInObservation(observation, "SLT"));
            moduleIndicators.put("wlt", findDataValueByCodeInObservation(observation, "WLT"));
            moduleIndicators.put("tsurf", findDataValueByCodeInObservation(observation, "TSURF"));
            moduleIndicators.put("sst", findDataValueByCodeInObservation(observation, "SST"));
            moduleIndicators.put("gr", findDataValueByCodeInObservation(observation, "GR"));
        }
        return moduleIndicators;
    }

    /**
     * Чтение данных со станции HY-WDS6E
     * @param optionalOfObservation данные с характеристиками станции в виде Observation
     * @return хэш-таблицу
     */
    private Map<String, Optional<DataValue>> readModuleHywds6e1(Optional<Observation> optionalOfObservation) {
        // Stores the HY-WDS6E weather codes under lowercase keys; an absent observation yields an
        // empty map.
        HashMap<String, Optional<DataValue>> moduleIndicators = new HashMap<>();

        if (optionalOfObservation.isPresent()) {                                                                    //считывание данных из модуля HY-WDS6E
            Observation observation = optionalOfObservation.get();
            moduleIndicators.put("pr", findDataValueByCodeInObservation(observation, "PR"));
            moduleIndicators.put("prf", findDataValueByCodeInObservation(observation, "PRF"));
            moduleIndicators.put("wd", findDataValueByCodeInObservation(observation, "WD"));
            moduleIndicators.put("rainon", findDataValueByCodeInObservation(observation, "RAINON"));
            moduleIndicators.put("ws", findDataValueByCodeInObservation(observation, "WS"));
            moduleIndicators.put("ta", findDataValueByCodeInObservation(observation, "TA"));
            moduleIndicators.put("td", findDataValueByCodeInObservation(observation, "TD"));
            moduleIndicators.put("pa", findDataValueByCodeInObservation(observation, "PA"));
            moduleIndicators.put("rh", findDataValueByCodeInObservation(observation, "RH"));
            moduleIndicators.put("wgs", findDataValueByCodeInObservation(observation, "WGS"));
        }
        return moduleIndicators;
    }

    //Заполнение показателей

    private void fillWMO(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        // No source exists for this indicator: the list is ignored and the technical state is left
        // untouched.
        admsIndicators.setWMO(UNSUPPORTED);
    }

    private void fillWeatherType(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        admsIndicators.setWeatherType(UNSUPPORTED);
    }

    private void fillWeatherTypeExtended(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        admsIndicators.setWeatherTypeExtended(UNSUPPORTED);
    }

    private void fillPrecipitationType(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        admsIndicators.setPrecipitationType(UNSUPPORTED);
    }

    private void fillPrecipitationIntensity(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, PRECIPITATION_INTENSITY);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, округляем и записываем его
            // One decimal place with HALF_UP: 0.46 becomes 0.5 and 0.05 becomes 0.1; a blank or
            // missing text leaves the indicator unset.
            String roundedValue = floatRound(text.get(), 1);

        admsIndicators.setPrecipitationIntensity(roundedValue);
        }
    }

    private void fillWindDirection(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, WIND_DIRECTION);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, округляем и записываем его
            // integerRound uses Math.round, so 202.5 becomes 203 and -0.5 becomes 0.
            String roundedValue = integerRound(text.get());
            admsIndicators.setWindDirection(roundedValue);
        }
    }

    private void fillWindDirectionRumb(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, WIND_DIRECTION_RUMB);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, переводим градусы в румб (секторы по 45 градусов)
            // parseDouble throws NumberFormatException on non-numeric text, which propagates out
            // of convert.
            double value = Double.parseDouble(text.get());
            String rumb = null;
            // Each sector spans 45 degrees around a compass point and includes its lower bound:
            // 22.5 and 67.4 are both Северо-Восток, while 67.5 starts Восток.
            if(value >= 22.5 && value < 67.5) rumb = "Северо-Восток";
            if(value >= 67.5 && value < 112.5) rumb = "Восток";
            if(value >= 112.5 && value < 157.5) rumb = "Юго-Восток";
            if(value >= 157.5 && value < 202.5) rumb = "Юг";
            if(value >= 202.5 && value < 247.5) rumb = "Юго-Запад";
            if(value >= 247.5 && value < 292.5) rumb = "Запад";
            if(value >= 292.5 && value < 337.5) rumb = "Северо-Запад";
            // Checked last and joined with OR because the north sector wraps around 0: 350 and 10
            // both land here, and so do negative values and values of 360 or more.
            if(value >= 337.5 || value < 22.5) rumb = "Север";

            admsIndicators.setWindDirectionRumb(rumb);
        }
    }

    private void fillWindSpeedAvg(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, WIND_SPEED_AVG);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, округляем и записываем его
            String roundedValue = integerRound(text.get());
            admsIndicators.setWindSpeedAvg(roundedValue);
        }
    }

    private void fillWindSpeedMax(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, WIND_SPEED_MAX);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, округляем и записываем его
            // Gust speed goes through the same half-up rounding: 12.5 becomes 13.
            String roundedValue = integerRound(text.get());
            admsIndicators.setWindSpeedMax(roundedValue);
        }
    }

    private void fillVisibility(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, VISIBILITY);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, округляем и записываем его
            // Rounded to a whole number first, so 487.6 becomes 488 before bucketing.
            long value = Math.round(Double.parseDouble(text.get()));
            if(value > 0L && value < 500L) {                                //до 500 округляем вниз до десятков,
                // Subtracting the remainder drops the units digit, so 488 becomes 480.
                value -= value % 10L;

            }
            // 1234 becomes 1200; exactly 500, and values of 0 or below, fail both tests and are
            // written unchanged.
            if(value > 500L) {                                                      //выше 500 - вниз до сотен
                value -= value % 100L;
            }
            // Written as plain digits through String.valueOf of the long, with no decimal part.
            admsIndicators.setVisibility(String.valueOf(value));
        }
    }

    private void fillAirTemperature(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, AIR_TEMPERATURE);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, округляем и записываем его
            String roundedValue = integerRound(text.get());
            admsIndicators.setAirTemperature(roundedValue);
        }
    }

    private void fillRelativeHumidity(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, RELATIVE_HUMIDITY);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, округляем и записываем его
            String roundedValue = integerRound(text.get());
            admsIndicators.setRelativeHumidity(roundedValue);
        }
    }

    private void fillAbsolutAirPressure(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, ABSOLUTE_AIR_PRESSURE);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, переводим в мм рт. ст. и округляем
            double pascalPressure = Double.parseDouble(text.get());
            // Multiplies by 100 and then by the pascal-to-mmHg factor: a reading of 1013.25 gives
            // 101325 × 0.00750062 ≈ 760.0, which is written as 760.
            double pressure = (pascalPressure * 100) * 0.00750062;

            // Converted back to text only to reuse the string overload of integerRound.
            String roundedValue = integerRound(String.valueOf(pressure));
            admsIndicators.setAbsolutAirPressure(roundedValue);
        }
    }

    private void fillDewPoint(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, DEW_POINT);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, округляем и записываем его
            String roundedValue = integerRound(text.get());
            admsIndicators.setDewPoint(roundedValue);
        }
    }

    private void fillRoadAdhesionCoeficient(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, ROAD_ADHESION_COEFICIENT);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if(text.isPresent()){                                                       //если значение есть, округляем и записываем его
            // Two decimal places: 0.345 becomes 0.35, because BigDecimal.valueOf keeps the decimal
            // text; String.valueOf then prints 0.3 rather than 0.30 when the last digit is zero.
            String roundedValue = floatRound(text.get(), 2);
            admsIndicators.setRoadAdhesionCoeficient(roundedValue);
        }
    }

    private void fillRoadSurfaceCondition(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, ROAD_SURFACE_CONDITION);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, переводим код состояния в текст
            // parseInt accepts only whole-number text, so a value such as 2.0 throws
            // NumberFormatException out of convert.
            Integer surfaceCondition = Integer.parseInt(text.get());
            String indicatorValue = "";

            switch (surfaceCondition) {                                                 //заполняем значениями из списка в соответствии с полученными состояниями
                case 1:
                    indicatorValue = "Сухо";
                    break;
                case 2:
                    indicatorValue = "Влажно";
                    break;
                case 3:
                    indicatorValue = "Мокро";
                    break;
                case 6:
                    indicatorValue = "Снег";
                    break;
                case 7:
                    indicatorValue = "Лед";
                    break;
                case 9:
                    indicatorValue = "Слякоть";
                    break;
                // Any code outside 1, 2, 3, 6, 7 and 9, including 4, 5 and 8, is written as
                // Ошибка.
                default:
                    indicatorValue = "Ошибка";
            }
            admsIndicators.setRoadSurfaceCondition(indicatorValue);
        }
    }

    private void fillRoadPrecipitationWater(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, ROAD_PRECIPITATION_WATER);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, округляем и записываем его
            // One decimal place with HALF_UP, the same as the ice and snow layers below: 0.25
            // becomes 0.3.
            String roundedValue = floatRound(text.get(), 1);
            admsIndicators.setRoadPrecipitationWater(roundedValue);
        }
    }

    private void fillRoadPrecipitationIce(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, ROAD_PRECIPITATION_ICE);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, округляем и записываем его
            String roundedValue = floatRound(text.get(), 1);
            admsIndicators.setRoadPrecipitationIce(roundedValue);
        }
    }

    private void fillRoadPrecipitationSnow(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, ROAD_PRECIPITATION_SNOW);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, округляем и записываем его
            String roundedValue = floatRound(text.get(), 1);
            admsIndicators.setRoadPrecipitationSnow(roundedValue);
        }
    }

    private void fillRoadTemperature(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> dataValueList) {
        //берём из списка значение с наибольшим qualityValue
        Optional<DataValue> dataValue = extractDataValue(dataValueList);

        //заполняем данные о состоянии
        fillTechnicalState(technicalState, dataValue, ROAD_TEMPERATURE);

        //заполняем значение показателя
        Optional<String> text = extractTextFromDataValue(dataValue);
        if (text.isPresent()) {                                                     //если значение есть, округляем и записываем его
            // Road temperature uses whole-number rounding, unlike the one-decimal precipitation
            // layers: 1.5 becomes 2.
            String roundedValue = integerRound(text.get());
            admsIndicators.setRoadTemperature(roundedValue);
        }
    }

    private void fillGroundTemperature(AdmsIndicators admsIndicators, TechnicalState technicalState, List<Optional<DataValue>> groundTemperature) {
        admsIndicators.setGroundTemperature(UNSUPPORTED);
    }

    /**
     * Заполняет объект technicalState нужными данными
     * @param technicalState объект для заполнения
     * @param dataValue данные с состоянием
     * @param indicatorName название показателя для записи в сообщение
     */
    private void fillTechnicalState(TechnicalState technicalState, Optional<DataValue> dataValue, String indicatorName) {
        // Read once up front so that both branches append to it; entries are joined with ". " in
        // call order, for example "Отсутствуют показания: windDirection. Недостоверные показания:
        // visibility".
        String currentMessage = technicalState.getMessage();

        // An empty Optional means no candidate in the list had a present reading for this
        // indicator.
        if(dataValue.isEmpty()) {                                                   //если данных нет,
            technicalState.setState("Частичный отказ");                             //то заполняем состояние отказа.

            String wrongData = "Отсутствуют показания: " + indicatorName;           //составляем сообщение об отсутствующих показаниях с указанием показателя.

            if(currentMessage != null && !currentMessage.isBlank()) {
                currentMessage += ". " + wrongData;                                 //если сообщение уже есть, дополняем его,
            } else {
                currentMessage = wrongData;                                         //иначе начинаем новое.
            }

            // Once set, Частичный отказ stays for the rest of the pass, since nothing here ever
            // writes a healthy state.
            technicalState.setMessage(currentMessage);                              //результат записываем в сообщение
        } else {
            // The state tested here is the qualityValue of the chosen reading, the same field that
            // extractDataValue sorted by.
            Optional<Integer> state = extractStateFromDataValue(dataValue);         //состояние может быть как неинициализированным (Optional.empty),

            // A reading with qualityValue 8500 adds nothing; a value such as 8200 adds an
            // unreliable-reading entry, and a null qualityValue maps to empty and is not reported.
            if (state.isPresent() && state.get() != VALID_STATE) {                  //так и иметь какое-либо значение.
                technicalState.setState("Частичный отказ");                         //Если состояние есть и оно отлично от допустимого значения,
                                                                                    // то заполняем состояние отказа.
                String wrongData = "Недостоверные показания: " + indicatorName;     //составляем сообщение о полученных недостоверных данных.

                if(currentMessage != null && !currentMessage.isBlank()) {
                    currentMessage += ". " + wrongData;                             //если сообщение уже есть, дополняем его,
                } else {
                    currentMessage = wrongData;                                     //иначе начинаем новое.
                }

                technicalState.setMessage(currentMessage);                          //результат записываем в сообщение
            }
        }
    }

    /**
     * Выбирает значение с наибольшим qualityValue из списка выборок
     * @param dataValueList список выборок, содержащий в себе, в том числе, и пустые
     * @return выборку с наибольшим qualityValue или пустую, если непустых выборок нет
     */
    private Optional<DataValue> extractDataValue(List<Optional<DataValue>> dataValueList) {
        // Returns Optional.empty for an empty list, and also, through orElse, when every element
        // is empty or null (the reading of a station absent from the snapshot).
        if (!dataValueList.isEmpty()) {

            // Sorting ascending and keeping the last element yields the highest qualityValue:
            // qualities 8200 and 8500 give the 8500 reading. Because the sort is stable, the
            // element added last wins among equal qualities. The comparator needs a non-null
            // qualityValue on every present element it compares.
            return dataValueList.stream()                                                                       //стрим массива
                    .filter(data -> data != null && data.isPresent())                                                   //оставляет непустые значения
                    .sorted(Comparator.comparing(data -> data.get().getQualityValue()))                                 //сортирует по возрастанию qualityValue
                    .reduce((dataValue1, dataValue2) -> dataValue2).orElse(Optional.empty());                           //выбирает последнее, т.е. с наибольшим qualityValue

        } else return Optional.empty();                                                                 //если список пуст

    }

    /**
     * Получает состояние из данных, если они есть
     * @param dataValue выборка данных, которая может быть пустой
     * @return состояние из выборки, которое может быть пустым
     */
    private Optional<Integer> extractStateFromDataValue(Optional<DataValue> dataValue) {
        //Состояние извлекается (или нет) и затем преобразуется из Integer в Optional.
        return dataValue.map(DataValue::getQualityValue);
    }

    /**
     * Получает текстовое значение из данных, если они есть
     * @param dataValue выборка данных, которая может быть пустой
     * @return текстовое значение, которое может быть пустым (если в выборке оно отсутсвует или это пустая строка)
     */
    private Optional<String> extractTextFromDataValue(Optional<DataValue> dataValue) {
        //Текст извлекается (или нет) и затем преобразуется из String в Optional.
        Optional<String> text = dataValue.map(DataValue::getText);
        // Blank text, such as spaces only, counts as missing, so the fill methods skip their
        // setter even though fillTechnicalState has already accepted the reading.
        if(text.isEmpty() ||                                                        //если текстовые данные отсутствуют
                text.get().isBlank()) {                                             // не учитываем пустую строку
            text = Optional.empty();
        }
        return text;
    }

    /**
     * Из строки с числом цельным или дробным делает округлённое цельное число, представленное в строке
     * @param value строка со значением типа integer или double
     * @return строка со значением типа integer
     */
    private String integerRound(String value) {
        // Accepts integer or decimal text; non-numeric text throws NumberFormatException.
        long roundedInteger = integerRound(Double.parseDouble(value));
        return String.valueOf(roundedInteger);
    }

    /**
     * Округляет число до цельного и возвращает как целое
     * @param value число
     * @return округлённое целое число
     */
    private long integerRound(double value) {
        // Math.round rounds halves toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(value);
    }

    /**
     * Из строки с числом дробным делает округлённое до определённого знака после запятой число, представленное в строке
     * @param value строка со значением типа double
     * @param places количество знаков после запятой
     * @return строка со значением типа double
     */
    private String floatRound(String value, int places) {
        // The result passes back through double, so trailing zeros are dropped: 1.50 rounded to
        // two places prints as 1.5.
        double roundedDouble = floatRound(Double.parseDouble(value), places);
        return String.valueOf(roundedDouble);
    }

    /**
     * Округляет дробное число до указанного заранее количества цифр после запятой
     * @param value число для округления
     * @param places количество знаков после запятой
     * @return дробное округлённое число
     */
    private double floatRound(double value, int places) {
        // Rejects a negative number of places before BigDecimal sees it.
        if (places < 0) throw new IllegalArgumentException();

        // BigDecimal.valueOf builds from the double's shortest decimal text, so 2.345 is rounded
        // as exactly 2.345 and becomes 2.35 at two places.
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        // Converts the scaled decimal back to the nearest double, which may print with fewer
        // digits than the requested scale.
        return bd.doubleValue();
    }

    //Поиск  данных

    /**
     * Поиск выборки из Observations по определённому id
     * @param indicators объект Observations
     * @param id идентифицирующий выборку id
     * @return выборку, соответсвующую определённому id
     */
    private Optional<Observation> findObservationBySourceId(Observations indicators, String id) {
        //поиск первой выборки, у которой id источника вложенной выборки совпадает с заданным

        return indicators.getObservationList().stream()
                .filter(observation -> observation
                        .getNestedObservation()
                        .getSource().getId()
                        .equalsIgnoreCase(id))                                                        //отбор нужной выборки по id
                .findFirst();
    }

    /**
     * Поиск значение по коду в выборках из объекта Observation
     * @param observation структура данных по показателям
     * @param code код, по которому осуществляются поиск
     * @return значение с самым свежим значением timestampDate и правильным кодом
     */
    private Optional<DataValue> findDataValueByCodeInObservation(Observation observation, String code) {
        //поиск значения с самым свежим значением timestampDate

        Observation subObservation = observation.getNestedObservation();            //получение вложенной информации об объекте
        // Descends to the innermost nested observation and searches only there; once a nested
        // observation exists, the outer observation's own data values are never consulted.
        if(subObservation != null) return findDataValueByCodeInObservation(subObservation, code);       //если она есть - рекурсивный поиск

        // Among the blocks that contain the code, picks the one with the latest timestamp; blocks
        // without the code are ignored even when they are newer.
        Optional<DataValues> dataValuesWrapper =
                observation.getDataValuesList()
                        .stream()
                        .filter(dataValues ->
                                dataValues.getDataValueList().stream()
                                        .anyMatch(dataValue ->
                                                dataValue.getCode()
                                                        .equalsIgnoreCase(code)))
                        .max(Comparator.comparing(DataValues::getTimestamp));              //извлечение блока данных с самым свежим значением timestampDate

        // Within the chosen block the first value with a matching code wins; codes compare
        // case-insensitively, so vis and VIS both match.
        return  dataValuesWrapper
                .flatMap(dataValues -> dataValues
                        .getDataValueList()
                        .stream()
                        .filter(dataValue ->
                                dataValue.getCode().equalsIgnoreCase(code))                 //отбор нужной выборки по code
                        .findFirst());
    }
}
