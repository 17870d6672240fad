package ru.renrafen.proxyboss.model;

import lombok.Data;

/**
 * Показания датчиков шкафа: работа от батареи, дверь открыта, удар, дым, температура и влажность.
 */
@Data
public class BoxIndicators {
    private Boolean boxBatteryOperation;
    private Boolean boxOpen;
    private Boolean boxHit;
    private Boolean boxSmoke;
    private String boxTemperature;
    private String boxHumidity;
}
