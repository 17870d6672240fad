/*
 * Routes work to device readers and stores what they report. Command, state and heartbeat requests
 * find readers through DeviceManager and pass each call to Scheduler as a task. The send methods
 * are the reverse path: each writes one message to Storage under its device id, keyed by message
 * category.
 */
package ru.renrafen.pro.service;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.renrafen.pro.device.DeviceActuator;
import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.pro.device.DeviceReader;
import ru.renrafen.pro.storage.Storage;
import ru.renrafen.proxyboss.model.Message;
import ru.renrafen.proxyboss.model.MessageCategory;

@Service
public class DeviceService implements ProService {
    private static final Logger log = LoggerFactory.getLogger(DeviceService.class);
    private final Storage storage;
    private final DeviceManager deviceManager;
    private final Scheduler scheduler;

    public DeviceService(Storage storage, DeviceManager deviceManager, Scheduler scheduler) {
        this.storage = storage;
        this.deviceManager = deviceManager;
        this.scheduler = scheduler;
    }

    @Override
    public void executeCommand(Message command) {
        try {
            // A null device id broadcasts the command to every actuator. Otherwise the id string
            // is parsed, and the single device is looked up and cast to DeviceActuator; a device
            // that takes no commands is answered like one that is not configured.
            if (command.getDeviceCoreId() == null) {
                List<DeviceActuator> actuators = deviceManager.getActuators();
                for (DeviceActuator actuator : actuators) {
                    scheduler.executeTask(() -> actuator.executeCommand(command));
                }
            } else {
                DeviceActuator actuator = (DeviceActuator) deviceManager.getDevice(Long.parseLong(command.getDeviceCoreId()));
                scheduler.executeTask(() -> actuator.executeCommand(command));
            }
        } catch (DeviceException | ClassCastException e) {
            log.error("Устройство " + command.getDeviceCoreId() + " не настроено");
            Message message = Message.getCommandResponseErrorInstance(command.getDeviceCoreId(), command.getRequestId(), "Устройство не настроено");
            sendCommandResponse(message);
        }
    }


    @Override
    public void requestState() {
        List<DeviceReader> devices = deviceManager.getDevices();
        // State checks go to every reader, not only to actuators as heartbeat does.
        devices.forEach(deviceReader -> scheduler.executeTask(deviceReader::checkState));
    }

    @Override
    public void heartbeat() {
        List<DeviceActuator> actuators = deviceManager.getActuators();
        for (DeviceActuator actuator : actuators) {
            scheduler.executeTask(actuator::heartbeat);
        }
    }

    public void sendIndicators(Message indicatorsMessage) {
        // Each send method writes a one-entry map under the message's device id, with the key
        // naming the category. A non-numeric id makes Long.valueOf throw NumberFormatException.
        storage.writeData(Long.valueOf(indicatorsMessage.getDeviceCoreId()), Map.of(MessageCategory.INDICATORS.getValue(), indicatorsMessage));
    }

    public void sendState(Message technicalStateMessage) {
        storage.writeData(Long.valueOf(technicalStateMessage.getDeviceCoreId()), Map.of(MessageCategory.TECHNICAL_STATE.getValue(), technicalStateMessage));
    }

    public void sendCommandResponse(Message commandResponse) {
        // executeCommand also uses this for its error response, so the device id there must parse
        // as a number too.
        storage.writeData(Long.valueOf(commandResponse.getDeviceCoreId()), Map.of(MessageCategory.COMMAND_RESPONSE.getValue(), commandResponse));
    }

    public void sendIncidents(Message incidentsMessage) {
        storage.writeData(Long.valueOf(incidentsMessage.getDeviceCoreId()), Map.of(MessageCategory.INCIDENTS.getValue(), incidentsMessage));
    }

    public void sendLocalControl(Message localControl) {
        storage.writeData(Long.valueOf(localControl.getDeviceCoreId()), Map.of(MessageCategory.LOCAL_CONTROL.getValue(), localControl));
    }
}
