/*
 * Holds the TrafficData login request credentials and the access and refresh tokens sent back;
 * unknown response fields are ignored, so the refresh call can reuse the same Response.
 */
package ru.renrafen.pro.device.vdt.trafficdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * Авторизация на сервере TrafficData: учетные данные и выданные токены
 */
public class TrafficDataLogin {

    @Data
    public static class Request {
        private String username;
        private String password;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class Response {
        private String accessToken;
        private String refreshToken;
    }
}
