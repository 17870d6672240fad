/*
 * HTTP client for a traffic data server that serves traffic indicators and incidents behind JWT
 * authentication. Every public call first runs authenticate, which logs in with the configured
 * credentials or refreshes an expired access token. A data fetch then resolves and caches the
 * monitoring object ID from the camera list, builds a URL with a time window, and converts the
 * JSON array reply. The token, config and object ID are held per instance, and prototype scope
 * gives each injection its own instance. configure must be called before any request, because URLs
 * and credentials come from the stored config.
 */
package ru.renrafen.pro.device.vdt.trafficdata;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

import ru.renrafen.pro.device.ClientAuthorizationException;
import ru.renrafen.pro.device.ClientConnectionException;
import ru.renrafen.pro.device.ClientException;
import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.pro.device.IncidentsClient;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.proxyboss.model.DtIncidents;
import ru.renrafen.proxyboss.model.DtIndicators;
import ru.renrafen.utils.DevicesConfig;

@Slf4j
@Component
@Scope("prototype")
public class TrafficData implements IncidentsClient<DtIndicators, DtIncidents> {

    private final DeviceProperties properties;
    private final RestTemplate restTemplate;
    /**
     * Set by configure and cleared by close; every URL and both login credentials are read from
     * it.
     */
    private DevicesConfig.Device config;
    /**
     * Holds the last login or refresh reply; null means the next authenticate logs in from
     * scratch.
     */
    private TrafficDataLogin.Response token;
    /**
     * Cached after the first camera-list lookup and reused in every later path until close.
     */
    private Long monitoringObjectId;
    private final String timezone;
    private final String dateTimeFormat;
    /**
     * Window length and interval, in minutes, for indicator queries, rounded up from
     * vdtRequestPeriod seconds.
     */
    private final Long analyticsRequestPeriod;
    private Long eventsRequestPeriod;

    public TrafficData(DeviceProperties properties, RestTemplate restTemplate) {
        this.properties = properties;
        this.restTemplate = restTemplate;

        this.timezone = properties.getVdtTimeZone();
        this.dateTimeFormat = properties.getVdtDateTimePattern();
        this.analyticsRequestPeriod = ceilPeriodToMinutes(properties.getVdtRequestPeriod());
        this.eventsRequestPeriod = ceilPeriodToMinutes(properties.getVdtEventRequestPeriodDefault());
    }

    @Override
    public void configure(DevicesConfig.Device config, DevicesConfig.SystemSettings systemSettings) {
        this.config = config;
        // Only a non-null setting replaces the events period, and close never resets it, so
        // otherwise the value from the constructor or an earlier configure stays in force.
        if (systemSettings.getTrafficDataEventRequestPeriod() != null) {
            this.eventsRequestPeriod = ceilPeriodToMinutes(systemSettings.getTrafficDataEventRequestPeriod());
        }
    }

    /**
     * Rounds seconds up to whole minutes through float division: 90 s gives 1.5 and becomes 2, 60
     * s gives exactly 1, and 0 stays 0.
     */
    private Long ceilPeriodToMinutes(Long periodInSeconds) {
        return (long) Math.ceil(periodInSeconds / 60f);
    }

    @Override
    public void close() {
        // Dropping the token and the cached object ID forces a fresh login and a new camera lookup
        // on the next use.
        this.config = null;
        this.token = null;
        this.monitoringObjectId = null;
    }

    @Override
    public DtIndicators getIndicators() {
        try {
            this.authenticate();
            TrafficDataIndicators.Response trafficDataIndicators = this.requestIndicators();
            return VdtConverter.convert(trafficDataIndicators);
        } catch (Exception e) {
            // Any failure, including authentication and conversion errors, is rewrapped as
            // ClientException with the original kept as the cause.
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Synchronized so that concurrent callers, such as the indicators and incidents polls sharing
     * one client, can't log in or refresh at the same time. A missing token triggers login first,
     * because isTokenInvalid reads the token.
     */
    private synchronized void authenticate() {
        if (this.token == null) {
            this.login();
        }

        try {
            if (this.isTokenInvalid()) {
                this.refreshToken();
            }
        } catch (ClientAuthorizationException e) {
            this.login();
            if (this.isTokenInvalid()) {
                this.refreshToken();
            }
        }
    }

    @Override
    public DtIncidents getIncidents() {
        try {
            this.authenticate();
            TrafficDataIncidents.Response trafficDataIncidents = this.requestIncidents();
            return VdtConverter.convert(trafficDataIncidents);
        } catch (Exception e) {
            throw new ClientException("Не удалось подключиться к устройству: " + e.getMessage(), e);
        }
    }

    @Override
    public StateResponse getState() {
        try {
            this.authenticate();
            return new StateResponse();
        } catch (ResourceAccessException e) {
            throw new ClientConnectionException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    private boolean isTokenInvalid() {
        String accessToken = this.token.getAccessToken();
        // Decoding reads the exp claim without verifying the signature. The token counts as
        // invalid only once that expiry is in the past by the local clock.
        DecodedJWT decodedJWT = JWT.decode(accessToken);
        Date expiration = decodedJWT.getExpiresAt();
        return expiration.before(new Date());
    }

    private void login() throws DeviceException {
        TrafficDataLogin.Request loginRequest = this.createLoginRequest();
        String url = this.createUrl("/api/login");
        HttpEntity<Object> loginHttpEntity = this.createLoginHttpEntity(loginRequest);

        ResponseEntity<TrafficDataLogin.Response> response = this.restTemplate.exchange(
                url,
                HttpMethod.POST,
                loginHttpEntity,
                TrafficDataLogin.Response.class
        );

        // A non-2xx reply becomes ClientAuthorizationException. When it comes from the first login
        // in authenticate, it propagates to the caller.
        if (!response.getStatusCode().is2xxSuccessful()) {
            throw new ClientAuthorizationException(
                    "Не удалось авторизоваться: " + response.getStatusCode().getReasonPhrase()
            );
        }

        // The body replaces the whole token, so both the access token and the refresh token come
        // from this reply.
        this.token = response.getBody();
    }

    private TrafficDataLogin.Request createLoginRequest() {
        TrafficDataLogin.Request request = new TrafficDataLogin.Request();
        request.setUsername(this.config.getExtraConfig().getLogin());
        request.setPassword(this.config.getExtraConfig().getPassword());

        return request;
    }

    private String createUrl(String path) {
        return this.properties.getVdtUrlScheme() +
                "://" +
                this.config.getIp() +
                ":" +
                this.config.getPort() +
                path;
    }

    private HttpEntity<Object> createLoginHttpEntity(TrafficDataLogin.Request loginRequest) {
        HttpHeaders headers = this.createHeaders();
        return new HttpEntity<>(loginRequest, headers);
    }

    /**
     * Plain JSON headers used for the login and refresh bodies and, with a bearer token added, for
     * every data request.
     */
    private HttpHeaders createHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        headers.setContentType(MediaType.APPLICATION_JSON);
        return headers;
    }

    private void refreshToken() throws DeviceException {
        TrafficDataRefreshToken.Request refreshTokenRequest = this.createRefreshTokenRequest();
        String url = this.createUrl("/api/token/refresh");
        HttpEntity<Object> refreshTokenHttpEntity = this.createRefreshTokenHttpEntity(refreshTokenRequest);

        ResponseEntity<TrafficDataLogin.Response> response = this.restTemplate.exchange(
                url,
                HttpMethod.POST,
                refreshTokenHttpEntity,
                TrafficDataLogin.Response.class
        );

        if (!response.getStatusCode().is2xxSuccessful()) {
            throw new ClientAuthorizationException(
                    "Не удалось обновить авторизацию: " + response.getStatusCode().getReasonPhrase()
            );
        }

        this.token = response.getBody();
    }

    private TrafficDataRefreshToken.Request createRefreshTokenRequest() {
        TrafficDataRefreshToken.Request request = new TrafficDataRefreshToken.Request();
        // Reads the refresh token from the token currently stored, so it must run before
        // refreshToken overwrites that token with the reply.
        request.setToken(this.token.getRefreshToken());
        return request;
    }

    private HttpEntity<Object> createRefreshTokenHttpEntity(TrafficDataRefreshToken.Request refreshTokenRequest) {
        HttpHeaders headers = this.createHeaders();
        return new HttpEntity<>(refreshTokenRequest, headers);
    }

    private TrafficDataCameras.Response requestAllCameras() {
        HttpEntity<String> httpEntity = this.createAuthHttpEntity();
        String url = this.createUrl("/api/camera/all");

        ResponseEntity<TrafficDataCameras.Camera[]> response = this.restTemplate.exchange(
                url,
                HttpMethod.GET,
                httpEntity,
                TrafficDataCameras.Camera[].class
        );

        if (!response.getStatusCode().is2xxSuccessful()) {
            throw new ClientException("Не удалось получить список камер: " + response.getStatusCode());
        }

        TrafficDataCameras.Response cameras = new TrafficDataCameras.Response();
        // requireNonNull turns a success with an empty body into a NullPointerException, which the
        // public methods rewrap as ClientException.
        cameras.setCameraList(Arrays.asList(Objects.requireNonNull(response.getBody())));
        return cameras;
    }

    private TrafficDataIncidents.Response requestIncidents() throws DeviceException {
        // The object ID must be resolved first, because createIncidentsPath puts it in the URL.
        this.resolveMonitoringObjectId();

        HttpEntity<String> httpEntity = this.createAuthHttpEntity();
        String incidentsPath = this.createIncidentsPath();
        String url = this.createUrl(incidentsPath);
        log.debug("Запрос инцидентов ВДТ: {}", url);

        ResponseEntity<TrafficDataIncidents.Incident[]> response = this.restTemplate.exchange(
                url,
                HttpMethod.GET,
                httpEntity,
                TrafficDataIncidents.Incident[].class
        );

        if (!response.getStatusCode().is2xxSuccessful()) {
            // This throws DeviceException rather than ClientException; getIncidents rewraps either
            // kind the same way.
            throw new DeviceException("Не удалось получить инциденты: " + response.getStatusCode().getReasonPhrase());
        }

        TrafficDataIncidents.Response incidents = new TrafficDataIncidents.Response();
        incidents.setIncidents(Arrays.asList(Objects.requireNonNull(response.getBody())));

        return incidents;
    }

    /**
     * Запрашиваем список камер и сохраняем ID объекта мониторинга
     */
    private void resolveMonitoringObjectId() {
        // A cached ID skips the camera request. A failed resolution leaves the field null, so the
        // next call tries again.
        if (this.monitoringObjectId != null) {
            return;
        }

        TrafficDataCameras.Response cameras = this.requestAllCameras();
        // Only the first camera's object ID is used; an empty camera list ends in ClientException.
        Optional<Long> objectId = cameras.getCameraList().stream()
                .map(TrafficDataCameras.Camera::getMonitoringObjectId)
                .findFirst();

        this.monitoringObjectId = objectId.orElseThrow(() -> new ClientException("ID объекта наблюдения не определен"));
    }

    private TrafficDataIndicators.Response requestIndicators() throws DeviceException {
        this.resolveMonitoringObjectId();

        HttpEntity<String> httpEntity = this.createAuthHttpEntity();
        String indicatorsPath = this.createIndicatorsPath();
        String url = this.createUrl(indicatorsPath);
        log.debug("Запрос показаний ВДТ: {}", url);

        ResponseEntity<TrafficDataIndicators.Indicator[]> response = this.restTemplate.exchange(
                url,
                HttpMethod.GET,
                httpEntity,
                TrafficDataIndicators.Indicator[].class
        );

        if (!response.getStatusCode().is2xxSuccessful()) {
            throw new DeviceException("Не удалось получить показания индикаторов: " +
                    response.getStatusCode().getReasonPhrase());
        }

        TrafficDataIndicators.Response indicators = new TrafficDataIndicators.Response();
        indicators.setIndicators(Arrays.asList(Objects.requireNonNull(response.getBody())));

        return indicators;
    }

    private String createIncidentsPath() {
        // The incident window ends now in the configured time zone and reaches
        // eventsRequestPeriod minutes back: at 12:00 with a 2-minute period, it asks for 11:58
        // to 12:00.
        ZonedDateTime endDate = ZonedDateTime.now(ZoneId.of(this.timezone));
        ZonedDateTime startDate = endDate.minusMinutes(eventsRequestPeriod);

        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(this.dateTimeFormat);

        return "/api/events/" +
                this.monitoringObjectId +
                "/incidents/all?startDate=" +
                startDate.format(dateTimeFormatter) +
                "&endDate=" +
                endDate.format(dateTimeFormatter);
    }

    private String createIndicatorsPath() {
        ZonedDateTime endDate = ZonedDateTime.now(ZoneId.of(this.timezone));
        // Период запроса привязывается к интервалу опроса, а не к текущему времени.
        // Например, при интервале опроса 30 минут в 12:01 запрашиваются данные
        // с 11:30 до 12:00, а в 12:31 - с 12:00 до 12:30.
        long timeShift = endDate.getMinute() % this.analyticsRequestPeriod;
        ZonedDateTime nearestEndDate = endDate.minusMinutes(timeShift);
        ZonedDateTime startDate = nearestEndDate.minus(this.analyticsRequestPeriod, ChronoUnit.MINUTES);

        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(this.dateTimeFormat);

        // The interval parameter equals the window length, so each query covers exactly one
        // interval.
        return "/api/camera/" +
                this.monitoringObjectId +
                "/trafficAndSpeed?startDate=" +
                startDate.format(dateTimeFormatter) +
                "&endDate=" +
                nearestEndDate.format(dateTimeFormatter) +
                "&interval=" +
                this.analyticsRequestPeriod;
    }

    private HttpEntity<String> createAuthHttpEntity() {
        HttpHeaders authHeaders = this.createAuthHeaders();
        return new HttpEntity<>(authHeaders);
    }

    private HttpHeaders createAuthHeaders() {
        HttpHeaders httpHeaders = this.createHeaders();
        // The bearer header takes the current access token, so authenticate must have run before a
        // data request builds its entity.
        httpHeaders.setBearerAuth(this.token.getAccessToken());
        return httpHeaders;
    }

}
