/*
 * Registers SNMP building blocks, three config validators and one prototype factory per device
 * type, so every device lookup yields a fresh object wired with DeviceProperties, DeviceService,
 * Scheduler and a type-specific client. Each device factory except camera then attaches one
 * validator. Because calls such as extraConfigValidator() inside a @Configuration class go through
 * the Spring container, all devices share the single instance of each validator. The Cyrillic bean
 * names act as aliases, so a device can be fetched by its Latin or Russian type name and still
 * reach the same factory.
 */
package ru.renrafen.pro.configuration;

import java.net.SocketException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import ru.renrafen.pro.device.AsyncClient;
import ru.renrafen.pro.device.IncidentsClient;
import ru.renrafen.pro.device.IndicatorsClient;
import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.device.actuator.DoubleBarrier;
import ru.renrafen.pro.device.actuator.SkT1;
import ru.renrafen.pro.device.actuator.SkT8;
import ru.renrafen.pro.device.actuator.T4;
import ru.renrafen.pro.device.actuator.Tpi;
import ru.renrafen.pro.device.actuator.TrafficLightBarrier;
import ru.renrafen.pro.device.actuator.ZpiA;
import ru.renrafen.pro.device.actuator.ZpiBC;
import ru.renrafen.pro.device.adms.Adms;
import ru.renrafen.pro.device.box.Box;
import ru.renrafen.pro.device.camera.Camera;
import ru.renrafen.pro.device.camera.http.CameraClient;
import ru.renrafen.pro.device.dt.Dt;
import ru.renrafen.pro.device.rkvpg.Rkvpg;
import ru.renrafen.pro.device.validator.ActuatorConfigValidator;
import ru.renrafen.pro.device.validator.CommonConfigValidator;
import ru.renrafen.pro.device.validator.ExtraConfigValidator;
import ru.renrafen.pro.device.vdt.Vdt;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.BoxIndicators;

/**
 * Конфигурация устройств
 */
@Configuration
public class DeviceConfiguration {

    @Bean
    @Scope("prototype")
    public TransportMapping<UdpAddress> transportMapping() throws SocketException {
        // Prototype scope gives every caller its own UDP socket. The no-argument
        // DefaultUdpTransportMapping binds to any local interface on a port chosen by the OS and
        // throws SocketException if no socket can be opened.
        return new DefaultUdpTransportMapping();
    }

    @Bean
    @Scope("prototype")
    public Snmp snmp() throws SocketException {
        // Calling transportMapping() here is routed through the container, and because that bean
        // is prototype, each new Snmp receives a separate transport instead of sharing one socket.
        return new Snmp(transportMapping());
    }

    @Bean
    @Scope("prototype")
    public CommunityTarget<UdpAddress> communityTarget() {
        // The target is returned with no address or community, so the caller must fill those in
        // before using it for a request.
        return new CommunityTarget<>();
    }

    /**
     * The three validators are singletons. box uses the common one; adms, vdt, dt and rkvpg use
     * the extra one; trafficLightBarrier, doubleBarrier, skT1, skT8, tpi, zpiA, zpiBc and t4 use
     * the actuator one.
     */
    @Bean
    public CommonConfigValidator commonConfigValidator() {
        return new CommonConfigValidator();
    }

    @Bean
    public ExtraConfigValidator extraConfigValidator() {
        return new ExtraConfigValidator();
    }

    @Bean
    public ActuatorConfigValidator actuatorConfigValidator() {
        return new ActuatorConfigValidator();
    }

    @Bean(name = {"adms", "АДМС"})
    @Scope("prototype")
    public Adms adms(DeviceProperties deviceProperties,
              DeviceService deviceService,
              Scheduler scheduler,
              @Qualifier("frost") IndicatorsClient frostIndicatorsClient) {
        // The "frost" qualifier picks which IndicatorsClient bean is injected, since the type
        // alone would be ambiguous once more than one such bean exists.
        Adms adms = new Adms(deviceProperties, deviceService, scheduler, frostIndicatorsClient);
        // The validator is set after construction, so it is not yet present while the Adms
        // constructor runs; the same order holds for every device below.
        adms.setConfigValidator(extraConfigValidator());
        return adms;
    }

    @Bean(name = {"vdt", "ВДТ"})
    @Scope("prototype")
    public Vdt vdt(DeviceProperties deviceProperties,
            DeviceService deviceService,
            Scheduler scheduler,
            @Qualifier("trafficData") IncidentsClient trafficDataIncidentsClient) {
        // vdt is the only device here given an IncidentsClient, the one qualified "trafficData",
        // rather than an IndicatorsClient, AsyncClient or SnmpClient.
        Vdt vdt = new Vdt(deviceProperties, deviceService, scheduler, trafficDataIncidentsClient);
        vdt.setConfigValidator(extraConfigValidator());
        return vdt;
    }

    @Bean(name = {"dt", "ДТ"})
    @Scope("prototype")
    public Dt dt(DeviceProperties deviceProperties,
          DeviceService deviceService,
          Scheduler scheduler,
          @Qualifier("smartRoad") IndicatorsClient smartRoadIndicatorsClient) {
        // This takes the same IndicatorsClient type as adms but with the "smartRoad" qualifier, so
        // the two device types are wired to different client beans.
        Dt dt = new Dt(deviceProperties, deviceService, scheduler, smartRoadIndicatorsClient);
        dt.setConfigValidator(extraConfigValidator());
        return dt;
    }

    @Bean(name = {"rkvpg", "РКВПГ", "ККВПГ", "АПВГК"})
    @Scope("prototype")
    public Rkvpg rkvpg(DeviceProperties deviceProperties,
                DeviceService deviceService,
                Scheduler scheduler,
                @Qualifier("frontier") AsyncClient frontierHttpClient) {
        // Four names lead to this one factory, so "РКВПГ", "ККВПГ" and "АПВГК" all produce an
        // Rkvpg. It is the only device given an AsyncClient, the one qualified "frontier".
        Rkvpg rkvpg = new Rkvpg(deviceProperties, deviceService, scheduler, frontierHttpClient);
        rkvpg.setConfigValidator(extraConfigValidator());
        return rkvpg;
    }

    @Bean(name = {"trafficLightBarrier", "СШК"})
    @Scope("prototype")
    public TrafficLightBarrier trafficLightBarrier(DeviceProperties deviceProperties,
                                            DeviceService deviceService,
                                            Scheduler scheduler,
                                            SnmpClient snmpClient) {
        // This and the following actuator factories take an unqualified SnmpClient, which requires
        // the context to offer exactly one matching bean, or a primary one.
        TrafficLightBarrier trafficLightBarrier =
                new TrafficLightBarrier(deviceProperties, deviceService, scheduler, snmpClient);
        trafficLightBarrier.setConfigValidator(actuatorConfigValidator());
        return trafficLightBarrier;
    }

    @Bean(name = {"doubleBarrier", "2Ш", "Ш"})
    @Scope("prototype")
    public DoubleBarrier doubleBarrier(DeviceProperties deviceProperties,
                                DeviceService deviceService,
                                Scheduler scheduler,
                                SnmpClient snmpClient) {
        DoubleBarrier doubleBarrier = new DoubleBarrier(deviceProperties, deviceService, scheduler, snmpClient);
        doubleBarrier.setConfigValidator(actuatorConfigValidator());
        return doubleBarrier;
    }

    @Bean(name = {"skT1", "СК Т.1", "Т.1"})
    @Scope("prototype")
    public SkT1 skT1(DeviceProperties deviceProperties,
              DeviceService deviceService,
              Scheduler scheduler,
              SnmpClient snmpClient) {
        SkT1 skT1 = new SkT1(deviceProperties, deviceService, scheduler, snmpClient);
        skT1.setConfigValidator(actuatorConfigValidator());
        return skT1;
    }

    @Bean(name = {"skT8", "СК Т.8", "Т.8"})
    @Scope("prototype")
    public SkT8 skT8(DeviceProperties deviceProperties,
              DeviceService deviceService,
              Scheduler scheduler,
              SnmpClient snmpClient) {
        SkT8 skT8 = new SkT8(deviceProperties, deviceService, scheduler, snmpClient);
        skT8.setConfigValidator(actuatorConfigValidator());
        return skT8;
    }

    @Bean(name = {"box", "ШК"})
    @Scope("prototype")
    public Box box(DeviceProperties deviceProperties,
            DeviceService deviceService,
            Scheduler scheduler,
            @Qualifier("cube") IndicatorsClient<BoxIndicators> cubeIndicatorsClient) {
        // The "cube" client must match IndicatorsClient<BoxIndicators>. box is the only device
        // checked by the common validator rather than the extra or actuator one.
        Box box = new Box(deviceProperties, deviceService, scheduler, cubeIndicatorsClient);
        box.setConfigValidator(commonConfigValidator());
        return box;
    }

    @Bean(name = {"tpi", "ТПИ1", "ТПИ2"})
    @Scope("prototype")
    public Tpi tpi(DeviceProperties deviceProperties,
            DeviceService deviceService,
            Scheduler scheduler,
            SnmpClient snmpClient) {
        Tpi tpi = new Tpi(deviceProperties, deviceService, scheduler, snmpClient);
        tpi.setConfigValidator(actuatorConfigValidator());
        return tpi;
    }

    @Bean(name = {"zpiA", "ЗПИ А"})
    @Scope("prototype")
    public ZpiA zpiA(DeviceProperties deviceProperties,
              DeviceService deviceService,
              Scheduler scheduler,
              SnmpClient snmpClient) {
        ZpiA zpiA = new ZpiA(deviceProperties, deviceService, scheduler, snmpClient);
        zpiA.setConfigValidator(actuatorConfigValidator());
        return zpiA;
    }

    @Bean(name = {"zpiBc", "ЗПИ В/С"})
    @Scope("prototype")
    public ZpiBC zpiBc(DeviceProperties deviceProperties,
                DeviceService deviceService,
                Scheduler scheduler,
                SnmpClient snmpClient) {
        // The bean name zpiBc differs in case from the class ZpiBC, so lookups by name must use
        // "zpiBc" or "ЗПИ В/С".
        ZpiBC zpiBC = new ZpiBC(deviceProperties, deviceService, scheduler, snmpClient);
        zpiBC.setConfigValidator(actuatorConfigValidator());
        return zpiBC;
    }

    @Bean(name = {"t4", "Т.4.ж", "Т.4"})
    @Scope("prototype")
    public T4 t4(DeviceProperties deviceProperties,
          DeviceService deviceService,
          Scheduler scheduler,
          SnmpClient snmpClient) {
        T4 t4 = new T4(deviceProperties, deviceService, scheduler, snmpClient);
        t4.setConfigValidator(actuatorConfigValidator());
        return t4;
    }

    @Bean(name = {"camera", "ВКФ", "ВКК", "ВКП", "ВКСР"})
    @Scope("prototype")
    public Camera camera(DeviceProperties deviceProperties,
                  DeviceService deviceService,
                  Scheduler scheduler,
                  CameraClient client) {
        // camera is the only device left without a setConfigValidator call, so it carries no
        // validator from this configuration.
        return new Camera(deviceProperties, deviceService, scheduler, client);
    }

}
