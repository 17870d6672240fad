/*
 * Holds one weather station reading with every value kept as text, so any field can carry either a
 * measured value or "unsupported". Lombok supplies the getters, setters and value-based equality.
 */
package ru.renrafen.proxyboss.model;

import lombok.Data;

/**
 * Показания АДМС (автоматической дорожной метеостанции); "unsupported" - показатель не поддерживается.
 */
@Data
public class AdmsIndicators {
    private String wMO;
    private String weatherType;
    private String weatherTypeExtended;
    private String precipitationType;
    private String precipitationIntensity;
    private String windDirection;
    /**
     * Compass point given in words next to the direction value; the tests expect, for example,
     * "Юго-Запад" here.
     */
    private String windDirectionRumb;
    private String windSpeedAvg;
    private String windSpeedMax;
    private String visibility;
    private String airTemperature;
    private String relativeHumidity;
    private String absolutAirPressure;
    private String dewPoint;
    private String roadAdhesionCoeficient;
    private String roadSurfaceCondition;
    private String roadPrecipitationWater;
    private String roadPrecipitationIce;
    private String roadPrecipitationSnow;
    private String roadTemperature;
    private String groundTemperature;
}
