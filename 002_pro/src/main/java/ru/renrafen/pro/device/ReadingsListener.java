/*
 * Callback through which a client pushes readings of type T; ReceiveIndicatorsReader implements
 * it.
 */
package ru.renrafen.pro.device;

public interface ReadingsListener<T> {

    void collect(T readings);

}
