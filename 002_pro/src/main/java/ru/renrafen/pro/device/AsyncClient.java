/*
 * Extends StateClient with adding and removing listeners for readings of type T.
 */
package ru.renrafen.pro.device;

/**
 * Интерфейс для подписки на асинхронные уведомления от устройства
 */
public interface AsyncClient<T> extends StateClient {
    void addListener(ReadingsListener<T> listener);

    void removeListener(ReadingsListener<T> listener);
}
