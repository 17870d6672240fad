package ru.renrafen.pro.device;

/**
 * Специальный клиент для взаимодействия с устройством через SNMP.
 */
public interface SnmpClient extends Client {

    /**
     * Сбрасывает контроллер УТПИ.
     *
     * @param uNumber идентификатор платы.
     */
    void reset(String uNumber);

    /**
     * Позволяет получить информацию о состоянии платы УТПИ.
     *
     * @param uNumber идентификатор платы.
     * @return Объект с информацией о состоянии платы УТПИ.
     */
    StateResponse getBoardState(String uNumber);

    /**
     * Позволяет получить информацию о состоянии изделия УТПИ.
     *
     * @param uNumber идентификатор изделия.
     * @return Объект с информацией о состоянии изделия УТПИ.
     */
    StateResponse getComplexState(String uNumber);

    /**
     * Выполняет команду на изделии.
     *
     * @param uNumber    идентификатор изделия.
     * @param commandId Идентификатор команды.
     */
    void executeCommand(String uNumber, Integer commandId);

    /**
     * Выводит изображение на плату УТПИ.
     *
     * @param uNumber    идентификатор платы.
     * @param imageIndex индекс изображения.
     */
    void drawImage(String uNumber, String imageIndex);

    /**
     * Выводит строку на плату УТПИ.
     *
     * @param uNumber идентификатор платы.
     * @param string  строковые данные.
     */
    void drawImageString(String uNumber, String string);

    /**
     * Выполняет heartbeat check платы УТПИ.
     *
     * @param uNumber идентификатор платы.
     */
    void boardHeartbeat(String uNumber);

    /**
     * Выполняет heartbeat check изделия УТПИ.
     *
     * @param uNumber идентификатор изделия.
     */
    void complexHeartbeat(String uNumber);

    /**
     * Позволяет получить информацию о техническом состоянии изделия УТПИ.
     *
     * @param uNumber идентификатор изделия.
     * @return Объект с информацией о техническом состоянии изделия УТПИ.
     */
    StateResponse getComplexTechnicalState(String uNumber);

    /**
     * Позволяет получить информацию о техническом состоянии платы УТПИ.
     *
     * @param uNumber идентификатор платы.
     * @return Объект с информацией о техническом состоянии платы УТПИ.
     */
    StateResponse getBoardTechnicalState(String uNumber);

    /**
     * Позволяет получить информацию о примененном состоянии изделия УТПИ.
     *
     * @param uNumber идентификатор изделия.
     * @return Объект с информацией о примененном состоянии изделия УТПИ.
     */
    StateResponse getComplexAppliedState(String uNumber);

    /**
     * Позволяет получить информацию о примененном состоянии платы УТПИ.
     *
     * @param uNumber идентификатор платы.
     * @return Объект с информацией о примененном состоянии платы УТПИ.
     */
    StateResponse getBoardAppliedState(String uNumber);

    /**
     * Позволяет получить информацию о примененном изображении платы УТПИ.
     *
     * @param uNumber идентификатор платы.
     * @return Объект с информацией о примененном изображении платы УТПИ.
     */
    StateResponse getImageAppliedState(String uNumber);

    /**
     * Выполняет проверку статуса включения локального управления платы УТПИ.
     *
     * @param uNumber идентификатор платы.
     * @return Состояние платы .
     */
    StateResponse getLocalControl(String uNumber);

}
