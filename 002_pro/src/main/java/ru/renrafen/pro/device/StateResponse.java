/*
 * Mutable state holder shared by all devices. Lombok @Data generates its getters, setters, equals,
 * hashCode and toString. The sensors and malfunctions maps start empty rather than null.
 */
package ru.renrafen.pro.device;

import java.util.HashMap;

import lombok.Data;

/**
 * Обобщённое представление ответа с состоянием устройства.
 */
@Data
public class StateResponse {

    /**
     * Текущее состояние устройства.
     */
    private Object currentState;


    private String activationIndex;

    private String memoryType;

    private String activationString;

    /**
     * Complex reads this code and maps it to a command name through its subclass.
     */
    private Integer commandCode;

    private Integer localControl;

    /**
     * Датчики.
     */
    private HashMap<String, String> sensors = new HashMap<>();

    /**
     * Неисправности.
     */
    private HashMap<String, String> malfunctions = new HashMap<>();

}
