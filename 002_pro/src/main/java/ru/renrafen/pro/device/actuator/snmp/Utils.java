package ru.renrafen.pro.device.actuator.snmp;

import java.util.HexFormat;

/**
 * Вспомогательные методы для работы с данными агента
 */
public class Utils {

    private Utils() {
    }

    /**
     * Преобразует hex-строку без разделителей, например "0A0B", в массив байт
     */
    public static byte[] decodeHexString(String hexString) {
        return HexFormat.of().parseHex(hexString);
    }
}
