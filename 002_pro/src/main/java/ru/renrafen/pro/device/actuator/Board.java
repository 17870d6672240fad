/*
 * Base for single boards driven over SNMP. Both the technical-state query and the heartbeat
 * resolve the board identifier with getSingleUNumber and pass it to the board-level SnmpClient
 * calls.
 */
package ru.renrafen.pro.device.actuator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renrafen.pro.device.DeviceActuator;
import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;

/**
 * Обобщённый класс для плат, управляемых через {@link SnmpClient}.
 */
public abstract class Board extends DeviceActuator {

    private static final Logger log = LoggerFactory.getLogger(Board.class);

    /**
     * Конструктор класса сохраняет полученную конфигурацию устройства и клиента.
     */
    protected Board(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler,
                    SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

    /**
     * <p>Запрашивает техническое состояние платы у клиента.</p>
     */
    @Override
    protected StateResponse getTechnicalState() {
        // This uses the board-level technical request, whereas Complex uses the complex-level one
        // for the same purpose.
        String uNumber = getSingleUNumber();
        StateResponse state = client.getBoardTechnicalState(uNumber);
        return state;
    }

    /**
     * Выполняет heartbeat check платы.
     */
    @Override
    public void heartbeat() {
        // The heartbeat uses the same single identifier as the state queries.
        String singleUNumber = getSingleUNumber();
        client.boardHeartbeat(singleUNumber);
    }

}
