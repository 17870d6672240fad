/*
 * Holds two integer flags for a dimension incident. getInstance passes them through unchanged, and
 * getNotIncidentInstance sets both to 0.
 */
package ru.renrafen.proxyboss.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Инциденты РКВПГ: превышение высоты и ширины ТС (1 - превышение, 0 - нет).
 */
@Data
@AllArgsConstructor
public class RkvpgIncidents {
    private int heightExceeded;
    private int widthExceeded;

    public static RkvpgIncidents getInstance(int heightExceeded, int widthExceeded) {
        return new RkvpgIncidents(heightExceeded, widthExceeded);
    }

    /**
     * Returns a new object on each call.
     */
    public static RkvpgIncidents getNotIncidentInstance() {
        return new RkvpgIncidents(0, 0);
    }
}
