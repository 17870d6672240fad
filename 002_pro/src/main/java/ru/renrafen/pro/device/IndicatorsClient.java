/*
 * Adds a typed read of indicator values to the state client, so PollIndicatorsReader can poll it.
 */
package ru.renrafen.pro.device;

public interface IndicatorsClient<T> extends StateClient {

    T getIndicators();

}
