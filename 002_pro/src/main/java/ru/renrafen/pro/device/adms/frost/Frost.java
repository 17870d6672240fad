/*
 * Fetches observations from a device over HTTP GET with Basic authentication and turns them into
 * AdmsIndicators through AdmsConverter. Each call builds a time-window URI ending now, sends it
 * with the device credentials and checks for a 2xx status before using the body. configure must
 * run before getState or getIndicators, because every request reads the stored device config and
 * system settings. close clears that state.
 */
package ru.renrafen.pro.device.adms.frost;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import lombok.extern.slf4j.Slf4j;
import org.apache.http.client.utils.URIBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

import ru.renrafen.pro.device.ClientException;
import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.pro.device.IndicatorsClient;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.proxyboss.model.AdmsIndicators;
import ru.renrafen.utils.DevicesConfig.Device;
import ru.renrafen.utils.DevicesConfig.SystemSettings;

/**
 * Prototype scope gives each lookup its own instance, which is needed because config and
 * systemSettings hold per-device state between configure and close.
 */
@Slf4j
@Component
@Scope(scopeName = SCOPE_PROTOTYPE)
public class Frost implements IndicatorsClient<AdmsIndicators> {

    private final RestTemplate restTemplate;
    private final DeviceProperties properties;
    private final AdmsConverter converter;

    /**
     * Set only by configure and cleared by close; any request made outside that span dereferences
     * null and fails, and the public methods wrap that failure in a ClientException.
     */
    private Device config;
    private SystemSettings systemSettings;

    public Frost(DeviceProperties properties, RestTemplate restTemplate, AdmsConverter converter) {
        this.properties = properties;
        this.restTemplate = restTemplate;
        this.converter = converter;
    }

    @Override
    public void configure(Device config, SystemSettings systemSettings) {
        this.config = config;
        this.systemSettings = systemSettings;
    }

    /**
     * Works as a reachability check: it performs the same request as getIndicators and discards
     * the body, so success means only that the device answered with a 2xx status.
     */
    @Override
    public StateResponse getState() {
        try {
            getDataFromDevice();
            return new StateResponse();
        } catch (Exception e) {
            // Any failure, including a ClientException already thrown by getDataFromDevice, is
            // wrapped again with the same message.
            throw new ClientException(e.getMessage(), e);
        }
    }

    @Override
    public AdmsIndicators getIndicators() {
        try {
            Observations data = getDataFromDevice();
            return converter.getIndicators(data);
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    private Observations getDataFromDevice() throws URISyntaxException, DeviceException {
        URI uri = createReadingsUri();
        HttpEntity<?> httpEntity = createHttpEntity();

        // The response body is deserialized directly into Observations; the status check below
        // runs only if exchange returns instead of throwing.
        ResponseEntity<Observations> response = restTemplate.exchange(uri, HttpMethod.GET, httpEntity, Observations.class);

        if (!response.getStatusCode().is2xxSuccessful()) {
            throw new ClientException("Запрос не выполнен, status=" + response.getStatusCode().getReasonPhrase());
        }
        return response.getBody();
    }

    private HttpEntity<?> createHttpEntity() {
        HttpHeaders httpHeaders = createHttpHeaders();
        return new HttpEntity<>(httpHeaders);
    }

    private HttpHeaders createHttpHeaders() {
        // Credentials come from the device's extra config on every request, so changes made
        // through configure take effect on the next call.
        String login = config.getExtraConfig().getLogin();
        String password = config.getExtraConfig().getPassword();
        HttpHeaders headers = new HttpHeaders();
        headers.setBasicAuth(login, password);
        return headers;
    }

    private URI createReadingsUri() throws URISyntaxException {
        // The window end uses the configured ADMS time zone, not the JVM default, so the
        // timestamps match the zone the device expects.
        ZonedDateTime stop = ZonedDateTime.now(ZoneId.of(properties.getAdmsTimezone()));
        // Unlike Adms, only a null device period falls back to the default; a period of 0 is used
        // as is and produces start equal to stop.
        long period = systemSettings.getAdmsPeriod() == null ? properties.getAdmsRequestPeriod() : systemSettings.getAdmsPeriod();
        // Example: a period of 15 with stop at 12:00 gives start 11:45, requesting the last 15
        // minutes.
        ZonedDateTime start = stop.minus(period, ChronoUnit.MINUTES);
        return createUri(start, stop);
    }

    private URI createUri(ZonedDateTime start, ZonedDateTime stop) throws URISyntaxException {
        String ip = config.getIp();
        int port = config.getPort();
        // Both query parameters use one configurable pattern, so start and stop always share the
        // same format.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(properties.getAdmsDateTimePattern());
        return new URIBuilder()
                .setScheme("http")
                .setHost(ip)
                .setPort(port)
                .setPath("/rws/rest/observations/observations")
                .setParameter("start", start.format(dateTimeFormatter))
                .setParameter("stop", stop.format(dateTimeFormatter))
                .build();
    }

    @Override
    public void close() {
        // After close the instance needs configure again before it can make any further request.
        this.config = null;
        this.systemSettings = null;
    }
}
