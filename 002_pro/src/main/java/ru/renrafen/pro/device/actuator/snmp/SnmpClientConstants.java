/*
 * Holds string ucodes for device types, plus command names paired with integer command codes for
 * gates, two traffic light variants and gate-plus-light combinations. A name and a code belong
 * together when their constants share a suffix, e.g. COMMAND_NAME_W_OPEN "Open" and
 * COMMAND_CODE_W_OPEN 1.
 */
package ru.renrafen.pro.device.actuator.snmp;

public class SnmpClientConstants {

    // ucode устройств и их команды
    public static final String UCODE_TL_W = "tl_W";
    /**
     * Each ucode is a plain string, compared exactly and case-sensitively where used, so "tl_T1d"
     * and "tl_T1D" would differ.
     */
    public static final String UCODE_TL_2W = "tl_2W";
    public static final String UCODE_TL_T1 = "tl_T1";
    public static final String UCODE_TL_T1D = "tl_T1d";
    public static final String UCODE_TL_T8 = "tl_T8";
    public static final String UCODE_TL_T8D = "tl_T8d";
    public static final String UCODE_TL_W_T1 = "tl_W_T1";
    public static final String UCODE_TL_2W_T1D = "tl_2W_T1d";

    // Команды ворот
    public static final String COMMAND_NAME_W_OPEN = "Open";
    /**
     * Codes run from 1 to 18 without gaps, so each fits the two-hex-digit command field built by
     * ModbusClient; code 18, for example, formats as "12".
     */
    public static final String COMMAND_NAME_W_CLOSE = "Close";

    // Команды светофора
    public static final String COMMAND_NAME_T1_GREEN = "Green";
    /**
     * The T1 light has six states, while the T8 below has only three.
     */
    public static final String COMMAND_NAME_T1_FLASH_YELLOW = "FlashYellow";
    public static final String COMMAND_NAME_T1_BLACK = "Black";
    public static final String COMMAND_NAME_T1_RED = "Red";
    public static final String COMMAND_NAME_T1_YELLOW = "Yellow";
    public static final String COMMAND_NAME_T1_RED_YELLOW = "RedYellow";

    /**
     * These strings equal the T1 names "Green", "Black" and "Red", so a name alone cannot tell T1
     * from T8; only the codes differ, 3 versus 9 for green.
     */
    public static final String COMMAND_NAME_T8_GREEN = "Green";
    public static final String COMMAND_NAME_T8_BLACK = "Black";
    public static final String COMMAND_NAME_T8_RED = "Red";

    // Команды шлагбаума и светофора
    public static final String COMMAND_NAME_W_T_RED_OPEN = "RedOpen";
    /**
     * Each combined command sets the light and the gate in one step, e.g. "RedClose" is code 16.
     */
    public static final String COMMAND_NAME_W_T_GREEN_OPEN = "GreenOpen";
    public static final String COMMAND_NAME_W_T_FLASH_YELLOW_OPEN = "FlashYellowOpen";
    public static final String COMMAND_NAME_W_T_BLACK_OPEN = "BlackOpen";
    public static final String COMMAND_NAME_W_T_RED_CLOSE = "RedClose";
    public static final String COMMAND_NAME_W_T_YELLOW_OPEN = "YellowOpen";
    public static final String COMMAND_NAME_W_T_RED_YELLOW_OPEN = "RedYellowOpen";

    /**
     * Has no matching code constant.
     */
    public static final String COMMAND_NAME_UNCLASSIFIED = "UNCLASSIFIED";

    // Коды команд ворот
    public static final int COMMAND_CODE_W_OPEN = 1;
    public static final int COMMAND_CODE_W_CLOSE = 2;

    // Коды команд светофора
    public static final int COMMAND_CODE_T1_GREEN = 3;
    public static final int COMMAND_CODE_T1_FLASH_YELLOW = 4;
    public static final int COMMAND_CODE_T1_BLACK = 5;
    public static final int COMMAND_CODE_T1_RED = 6;
    public static final int COMMAND_CODE_T1_YELLOW = 7;
    public static final int COMMAND_CODE_T1_RED_YELLOW = 8;

    public static final int COMMAND_CODE_T8_GREEN = 9;
    public static final int COMMAND_CODE_T8_BLACK = 10;
    public static final int COMMAND_CODE_T8_RED = 11;

    // Коды команд шлагбаума и светофора
    public static final int COMMAND_CODE_W_T_RED_OPEN = 12;
    public static final int COMMAND_CODE_W_T_GREEN_OPEN = 13;
    public static final int COMMAND_CODE_W_T_FLASH_YELLOW_OPEN = 14;
    public static final int COMMAND_CODE_W_T_BLACK_OPEN = 15;
    public static final int COMMAND_CODE_W_T_RED_CLOSE = 16;
    public static final int COMMAND_CODE_W_T_YELLOW_OPEN = 17;
    public static final int COMMAND_CODE_W_T_RED_YELLOW_OPEN = 18;
}
