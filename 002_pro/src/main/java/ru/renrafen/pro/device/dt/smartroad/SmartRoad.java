/*
 * Talks over HTTP to one configured traffic detector through the shared RestTemplate: configure
 * stores the device settings, getState checks that the status endpoint answers, and getIndicators
 * fetches statistics for the last full measurement period and passes them to DtConverter.convert.
 * Both request methods read the stored config to build their URIs, so configure must run before
 * them and again after close, which clears it. Failures reach callers as ClientException, or as
 * ClientConnectionException for connection problems in getState.
 */
package ru.renrafen.pro.device.dt.smartroad;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

import ru.renrafen.pro.device.ClientConnectionException;
import ru.renrafen.pro.device.ClientException;
import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.pro.device.IndicatorsClient;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.proxyboss.model.DtIndicators;
import ru.renrafen.utils.DevicesConfig;

@Component
@Scope("prototype")
public class SmartRoad implements IndicatorsClient<DtIndicators> {

    private static final Logger log = LoggerFactory.getLogger(SmartRoad.class);

    private final RestTemplate restTemplate;
    private final DeviceProperties properties;
    /**
     * Null until configure and after close; a request made then fails inside the URI builder and
     * surfaces as ClientException.
     */
    private DevicesConfig.Device config;

    public SmartRoad(DeviceProperties properties, RestTemplate restTemplate) {
        this.properties = properties;
        this.restTemplate = restTemplate;
    }

    /**
     * System settings are not used by this client.
     */
    @Override
    public void configure(DevicesConfig.Device config, DevicesConfig.SystemSettings systemSettings) {
        this.config = config;
    }

    @Override
    public void close() {
        this.config = null;
    }

    @Override
    public StateResponse getState() {
        try {
            URI stateUri = createStateUri(config);
            // The sensor array is read but not inspected, so any successful response yields an
            // empty StateResponse.
            restTemplate.getForEntity(stateUri, SmartRoadState.Sensor[].class);
            return new StateResponse();
        } catch (ResourceAccessException e) {
            throw new ClientConnectionException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    @Override
    public DtIndicators getIndicators() {
        try {
            URI indicatorsUri = createIndicatorsUri(config);

            // Пароль в журнал не попадает
            log.debug("Запрос показаний SmartRoad: {}",
                    new URIBuilder(indicatorsUri).setParameter("password", "***").build());

            ResponseEntity<SmartRoadIndicators> indicatorsResponse =
                    restTemplate.getForEntity(indicatorsUri, SmartRoadIndicators.class);

            SmartRoadIndicators smartRoadIndicators = indicatorsResponse.getBody();
            if (smartRoadIndicators == null) {
                throw new DeviceException("Нет показаний от устройства");
            }

            return DtConverter.convert(smartRoadIndicators);
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    private URI createIndicatorsUri(DevicesConfig.Device config) throws URISyntaxException {
        // Конец интервала выравнивается по кратному периоду замера значению текущего времени,
        // начало отстоит от него на один период
        ZonedDateTime endDate = ZonedDateTime.now(ZoneId.of(properties.getDtTimezone()));
        // The default period is in seconds: it is divided by 60 here and sent unchanged as the
        // interval parameter. A value below 60 gives zero minutes, and the modulo below then
        // throws ArithmeticException.
        long periodInMinutes = properties.getDtPeriodDefault() / 60;
        // With a 300 s period and a current time of 14:37:42, the shift is 2, the end becomes
        // 14:35:42 and the start 14:30:42. Only minutes are aligned; seconds stay unless the
        // configured pattern drops them.
        long timeShift = endDate.getMinute() % periodInMinutes;
        ZonedDateTime nearestEndDate = endDate.minusMinutes(timeShift);
        ZonedDateTime startDate = nearestEndDate.minus(periodInMinutes, ChronoUnit.MINUTES);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(properties.getDtTimePattern());

        // Credentials go in the query string, which is why the debug log above masks the password.
        return new URIBuilder()
                .setScheme("http")
                .setHost(config.getIp())
                .setPort(config.getPort())
                .setPath("/api/integration/stat")
                .setParameter("email", config.getExtraConfig().getLogin())
                .setParameter("password", config.getExtraConfig().getPassword())
                .setParameter("from", startDate.format(dateTimeFormatter))
                .setParameter("to", nearestEndDate.format(dateTimeFormatter))
                .setParameter("interval", String.valueOf(properties.getDtPeriodDefault()))
                .build();
    }

    private URI createStateUri(DevicesConfig.Device config) throws URISyntaxException {
        return new URIBuilder()
                .setScheme("http")
                .setHost(config.getIp())
                .setPort(config.getPort())
                .setPath("/api/integration/status")
                .setParameter("email", config.getExtraConfig().getLogin())
                .setParameter("password", config.getExtraConfig().getPassword())
                .build();
    }
}
