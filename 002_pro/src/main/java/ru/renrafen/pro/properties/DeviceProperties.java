/*
 * Holds device-related settings that Spring Boot binds from keys under the pro.device prefix,
 * grouped by the ADMS, VDT, RKVPG and DT markers plus a few command-response values. The binder
 * creates the object and fills each field through its setter, and other code reads the values back
 * through the getters. No field has an initial value, validation or cross-field rule, so any key
 * left out of the configuration stays null.
 */
package ru.renrafen.pro.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Relaxed binding maps each field to pro.device plus the kebab-case form of its name, so
 * commandResponseTimeout is read from pro.device.command-response-timeout, and renaming a field
 * changes its key. Nothing here marks the class as a bean, so it is bound only once it is
 * registered through configuration-properties scanning or enabling.
 */
@ConfigurationProperties("pro.device")
public class DeviceProperties {
    /**
     * Every field uses a wrapper type, so an absent key yields null rather than zero, and a reader
     * that unboxes one of them without a null check throws NullPointerException.
     */
    private Long deviceStateControlPeriodDefault;
    private Integer commandResponseRepeatCount;
    private Long commandResponseRepeatPeriod;
    private Long commandResponseTimeout;

    //ADMS
    private Long admsAnalyticsPeriod;
    private Long admsRequestPeriod;
    /**
     * Time zone and pattern values are kept as raw strings and nothing here parses them, so a
     * malformed zone id or pattern is only noticed where a reader converts it.
     */
    private String admsTimezone;
    private String admsDateTimePattern;
    private String admsUrlScheme;

    //VDT
    private Long vdtRequestPeriod;
    private Long vdtEventRequestPeriodDefault;
    /**
     * Because the field is spelled vdtTimeZone, its key is pro.device.vdt-time-zone, unlike the
     * adms-timezone and dt-timezone keys.
     */
    private String vdtTimeZone;
    private String vdtDateTimePattern;
    private String vdtUrlScheme;

    //RKVPG
    private String rkvpgQueueName;
    private String rkvpgVirtualHost;
    private Long rkvpgHeightExceededTimeoutDefault;
    /**
     * Permitted height and width are Double so fractional values bind, while the related timeout
     * and reliability settings take whole numbers as Long; a fractional value given for a Long key
     * fails binding at startup.
     */
    private Double rkvpgPermittedVehicleHeightDefault;
    private Long rkvpgHeightDataReliabilityDefault;
    private Double rkvpgPermittedVehicleWidthDefault;
    private Long rkvpgWidthDataReliabilityDefault;

    //DT
    private Long dtPeriodDefault;
    private String dtTimePattern;
    private String dtTimezone;

    /* Setters */

    public void setDeviceStateControlPeriodDefault(Long deviceStateControlPeriodDefault) {
        this.deviceStateControlPeriodDefault = deviceStateControlPeriodDefault;
    }

    /**
     * The binder sets values only through these setters, so a field whose setter is removed is
     * left null without error even when its key is present.
     */
    public void setCommandResponseRepeatCount(Integer commandResponseRepeatCount) {
        this.commandResponseRepeatCount = commandResponseRepeatCount;
    }

    public void setCommandResponseRepeatPeriod(Long commandResponseRepeatPeriod) {
        this.commandResponseRepeatPeriod = commandResponseRepeatPeriod;
    }

    public void setCommandResponseTimeout(Long commandResponseTimeout) {
        this.commandResponseTimeout = commandResponseTimeout;
    }

    public void setAdmsAnalyticsPeriod(Long admsAnalyticsPeriod) {
        this.admsAnalyticsPeriod = admsAnalyticsPeriod;
    }

    public void setAdmsRequestPeriod(Long admsRequestPeriod) {
        this.admsRequestPeriod = admsRequestPeriod;
    }

    public void setAdmsTimezone(String admsTimezone) {
        this.admsTimezone = admsTimezone;
    }

    public void setAdmsDateTimePattern(String admsDateTimePattern) {
        this.admsDateTimePattern = admsDateTimePattern;
    }

    public void setAdmsUrlScheme(String admsUrlScheme) {
        this.admsUrlScheme = admsUrlScheme;
    }

    public void setVdtRequestPeriod(Long vdtRequestPeriod) {
        this.vdtRequestPeriod = vdtRequestPeriod;
    }

    public void setVdtEventRequestPeriodDefault(Long vdtEventRequestPeriodDefault) {
        this.vdtEventRequestPeriodDefault = vdtEventRequestPeriodDefault;
    }

    public void setVdtTimeZone(String vdtTimeZone) {
        this.vdtTimeZone = vdtTimeZone;
    }

    public void setVdtDateTimePattern(String vdtDateTimePattern) {
        this.vdtDateTimePattern = vdtDateTimePattern;
    }

    public void setVdtUrlScheme(String vdtUrlScheme) {
        this.vdtUrlScheme = vdtUrlScheme;
    }

    public void setRkvpgQueueName(String rkvpgQueueName) {
        this.rkvpgQueueName = rkvpgQueueName;
    }

    public void setRkvpgVirtualHost(String rkvpgVirtualHost) {
        this.rkvpgVirtualHost = rkvpgVirtualHost;
    }

    public void setRkvpgHeightExceededTimeoutDefault(Long rkvpgHeightExceededTimeoutDefault) {
        this.rkvpgHeightExceededTimeoutDefault = rkvpgHeightExceededTimeoutDefault;
    }

    public void setRkvpgPermittedVehicleHeightDefault(Double rkvpgPermittedVehicleHeightDefault) {
        this.rkvpgPermittedVehicleHeightDefault = rkvpgPermittedVehicleHeightDefault;
    }

    public void setRkvpgHeightDataReliabilityDefault(Long rkvpgHeightDataReliabilityDefault) {
        this.rkvpgHeightDataReliabilityDefault = rkvpgHeightDataReliabilityDefault;
    }

    public void setRkvpgPermittedVehicleWidthDefault(Double rkvpgPermittedVehicleWidthDefault) {
        this.rkvpgPermittedVehicleWidthDefault = rkvpgPermittedVehicleWidthDefault;
    }

    public void setRkvpgWidthDataReliabilityDefault(Long rkvpgWidthDataReliabilityDefault) {
        this.rkvpgWidthDataReliabilityDefault = rkvpgWidthDataReliabilityDefault;
    }

    public void setDtPeriodDefault(Long dtPeriodDefault) {
        this.dtPeriodDefault = dtPeriodDefault;
    }

    public void setDtTimePattern(String dtTimePattern) {
        this.dtTimePattern = dtTimePattern;
    }

    public void setDtTimezone(String dtTimezone) {
        this.dtTimezone = dtTimezone;
    }

    /* Getters */

    public Long getDeviceStateControlPeriodDefault() {
        // Getters return the stored value unchanged, null included; the values are immutable
        // wrappers and strings, so callers cannot alter this object through them.
        return deviceStateControlPeriodDefault;
    }

    public Integer getCommandResponseRepeatCount() {
        return commandResponseRepeatCount;
    }

    public Long getCommandResponseRepeatPeriod() {
        return commandResponseRepeatPeriod;
    }

    public Long getCommandResponseTimeout() {
        return commandResponseTimeout;
    }

    public Long getAdmsAnalyticsPeriod() {
        return admsAnalyticsPeriod;
    }

    public Long getAdmsRequestPeriod() {
        return admsRequestPeriod;
    }

    public String getAdmsTimezone() {
        return admsTimezone;
    }

    public String getAdmsDateTimePattern() {
        return admsDateTimePattern;
    }

    public String getAdmsUrlScheme() {
        return admsUrlScheme;
    }

    public Long getVdtRequestPeriod() {
        return vdtRequestPeriod;
    }

    public Long getVdtEventRequestPeriodDefault() {
        return vdtEventRequestPeriodDefault;
    }

    public String getVdtTimeZone() {
        return vdtTimeZone;
    }

    public String getVdtDateTimePattern() {
        return vdtDateTimePattern;
    }

    public String getVdtUrlScheme() {
        return vdtUrlScheme;
    }

    public String getRkvpgQueueName() {
        return rkvpgQueueName;
    }

    public String getRkvpgVirtualHost() {
        return rkvpgVirtualHost;
    }

    public Long getRkvpgHeightExceededTimeoutDefault() {
        return rkvpgHeightExceededTimeoutDefault;
    }

    public Double getRkvpgPermittedVehicleHeightDefault() {
        return rkvpgPermittedVehicleHeightDefault;
    }

    public Long getRkvpgHeightDataReliabilityDefault() {
        return rkvpgHeightDataReliabilityDefault;
    }

    public Double getRkvpgPermittedVehicleWidthDefault() {
        return rkvpgPermittedVehicleWidthDefault;
    }

    public Long getRkvpgWidthDataReliabilityDefault() {
        return rkvpgWidthDataReliabilityDefault;
    }

    public Long getDtPeriodDefault() {
        return dtPeriodDefault;
    }

    public String getDtTimePattern() {
        return dtTimePattern;
    }

    public String getDtTimezone() {
        // Like the other getters, this returns null when pro.device.dt-timezone is not configured.
        return dtTimezone;
    }
}
