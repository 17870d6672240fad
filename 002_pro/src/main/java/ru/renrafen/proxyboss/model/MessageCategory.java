package ru.renrafen.proxyboss.model;

/**
 * Категории сообщений; значение категории - имя поля записи в потоке Redis
 */
public enum MessageCategory {
    INDICATORS("indicators"),
    TECHNICAL_STATE("technicalState"),
    COMMAND_RESPONSE("commandResponse"),
    INCIDENTS("incidents"),
    LOCAL_CONTROL("localControl"),
    LOG("log");

    private final String value;

    MessageCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
