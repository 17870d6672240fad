package ru.renrafen.pro.properties;

import lombok.Data;
import org.snmp4j.mp.SnmpConstants;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Параметры SNMP.
 */
@Data
@ConfigurationProperties(prefix = "pro.snmp")
public class SnmpProperties {

    /**
     * Snmp community для подключения к Интуиту.
     */
    private String eqCommunity = "public";

    /**
     * Версия SNMP для Интуита.
     */
    private Integer eqSnmpVersionCode = SnmpConstants.version2c;

    /**
     * Адрес Интуита.
     */
    private String eqUdpAddress;

    /**
     * Количество попыток попыток соединиться с ЭК.
     */
    private Integer eqRetriesCount = 1;

    /**
     * Таймаут для Интуита в миллесекундах.
     */
    private Integer eqTimeout = 2000;

    /**
     * Snmp community для подключения к Модбас устройству.
     */
    private String modbusCommunity = "public";

    /**
     * Версия SNMP для Модбас устройства.
     */
    private Integer modbusSnmpVersionCode = SnmpConstants.version2c;

    /**
     * Адрес Модбас устройства.
     */
    private String modbusUdpAddress;

    /**
     * Количество попыток попыток соединиться с Модбас.
     */
    private Integer modbusRetriesCount = 1;

    /**
     * Таймаут для Модбаса в миллисекундах.
     */
    private Integer modbusTimeout = 2000;

    /**
     * Snmp community для подключения к устройству ВСИ.
     */
    private String vsiCommunity = "public";

    /**
     * Версия SNMP для устройства ВСИ.
     */
    private Integer vsiSnmpVersionCode = SnmpConstants.version2c;

    /**
     * Адрес устройства ВСИ.
     */
    private String vsiUdpAddress;

    /**
     * Количество попыток попыток соединиться с ВСИ.
     */
    private Integer vsiRetriesCount = 1;

    /**
     * Таймаут для Вси в миллисекундах.
     */
    private Integer vsiTimeout = 2000;

    /**
     * Адрес для колбеков.
     */
    private String listenerUdpAddress = "udp:0.0.0.0/1162";

    /**
     * Имя пула потоков для мультитасковых настроек (обработка команд от интуита).
     */
    private String listenerThreadPoolName = "DispatcherPool";

    /**
     * Размер пула потоков для обработки команд от интуита.
     */
    private Integer listenerThreadPoolSize = 5;

    /**
     * Snmp community для прослушивания.
     */
    private String listenerCommunity = "public";
}
