package ru.renrafen.pro.device.vdt.trafficdata;

import lombok.Data;

/**
 * Обновление токена доступа на сервере TrafficData; в ответ приходит {@link TrafficDataLogin.Response}
 */
public class TrafficDataRefreshToken {

    @Data
    public static class Request {
        private String token;
    }
}
