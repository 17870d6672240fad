package ru.renrafen.pro.service;

import ru.renrafen.proxyboss.model.Message;

/**
 * Интерфейс сервиса для работы с устройством.
 */
public interface ProService {
    /**
     * Выполнить команду.
     *
     * @param message сообщение с командой
     */
    void executeCommand(Message message);

    /**
     * Запросить текущий статус устройства.
     */
    void requestState();

    /**
     * Отправить пакет для поддержания активного соединения.
     */
    void heartbeat();
}
