/*
 * A generic indicators client that also returns incidents of type T.
 */
package ru.renrafen.pro.device;

public interface IncidentsClient<E, T> extends IndicatorsClient<E> {
    T getIncidents();
}
