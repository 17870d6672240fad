package ru.renrafen.pro.device.actuator;

import lombok.Data;

/**
 * Объект ответа на запрос работы с состоянием/командой.
 */
@Data
public class AsyncResponse {

    /**
     * Идентификатор платы.
     */
    private String uNumber;

    /**
     * Ошибка.
     */
    private String error;

    /**
     * Счётчик.
     */
    private Integer counter;

    /**
     * Наименование команды.
     */
    private String commandName;

    /**
     * Код команды.
     */
    private Integer commandCode;

    /**
     * Код локального управления.
     */
    private Integer localControl;

}
