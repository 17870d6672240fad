package ru.renrafen.pro.device;

/**
 * Клиент для работы с устройствами, которые могут сообщать о своём состоянии.
 */
public interface StateClient extends Client {

    /**
     * Получает текущее состояние устройства.
     *
     * @return ответ с состоянием устройства
     */
    StateResponse getState();

}
