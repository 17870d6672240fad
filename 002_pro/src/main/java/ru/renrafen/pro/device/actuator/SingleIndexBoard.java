/*
 * Board whose picture is chosen by index from stored images. State reads put the activation index
 * into currentState as a map from image to a one-element list. executeNewCommand refuses to draw
 * while local control is on, and otherwise draws the first entry of the message's deviceStatus
 * list. compareState checks both the memory type and that index.
 */
package ru.renrafen.pro.device.actuator;

import java.util.List;
import java.util.Map;

import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.pro.device.SnmpClient;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.pro.service.DeviceService;
import ru.renrafen.pro.service.Scheduler;
import ru.renrafen.proxyboss.model.Message;

/**
 * Класс для всех плат, где отображение осуществляется путём выбора одного из предзаписаных изображений.
 */
public abstract class SingleIndexBoard extends Board {

    protected SingleIndexBoard(DeviceProperties properties, DeviceService deviceService, Scheduler scheduler,
                               SnmpClient client) {
        super(properties, deviceService, scheduler, client);
    }

    /**
     * <p>Позволяет получить информацию о примененном изображении платы УТПИ и записывает это
     * изображение в поле состояния.</p>
     */
    @Override
    protected StateResponse getAppliedState() {
        String uNumber = getSingleUNumber();
        StateResponse boardState = client.getBoardAppliedState(uNumber);
        String activationIndex = boardState.getActivationIndex();
        // List.of rejects null, so a board state without an activation index fails here with
        // NullPointerException.
        boardState.setCurrentState(Map.of("image", List.of(activationIndex)));
        return boardState;
    }

    /**
     * <p>Запрашивает состояние платы и записывает индекс изображения в поле состояния.</p>
     */
    @Override
    protected StateResponse getState() {
        String uNumber = getSingleUNumber();
        StateResponse boardState = client.getBoardState(uNumber);
        String activationIndex = boardState.getActivationIndex();
        // Uses the same currentState shape as getAppliedState, so both reads can be compared the
        // same way.
        boardState.setCurrentState(Map.of("image", List.of(activationIndex)));
        return boardState;
    }

    /**
     * <p>Алгоритм выполнения команды отображения изображения платы УТПИ с проверкой локального
     * режима и передачей кода изображения.</p>
     */
    @Override
    protected void executeNewCommand(Message command) {
        String uNumber = getSingleUNumber();
        StateResponse state = client.getLocalControl(uNumber);

        // Unboxing a null localControl throws NullPointerException. Only exactly 1 blocks drawing;
        // any other value lets the command proceed.
        if (state.getLocalControl() == 1) {
            throw new DeviceException("Включен локальный режим");
        }

        // The details must map deviceStatus to a list of strings. Only the first element is used,
        // and an empty list throws IndexOutOfBoundsException.
        Map<String, List<String>> details = (Map<String, List<String>>) command.getDetails();
        List<String> deviceStatus = details.get("deviceStatus");

        // Any further entries in the list are ignored, and the index string is passed to the
        // client unchanged.
        client.drawImage(uNumber, deviceStatus.get(0));
    }

    /**
     * Проверяет, что тип памяти в состоянии равен "3", а индекс изображения совпадает с запрошенным в команде.
     */
    @Override
    protected boolean compareState(Message command, StateResponse state) {
        String currentIndex = state.getActivationIndex();

        Map<String, List<String>> details = (Map<String, List<String>>) command.getDetails();
        List<String> deviceStatus = details.get("deviceStatus");
        String actualIndex = deviceStatus.get(0);

        // Both conditions must hold. For example, memory type "3" with index "5" matches a command
        // listing ["5"], while the same index under any other memory type does not.
        return "3".equals(state.getMemoryType()) && actualIndex.equals(currentIndex);
    }

}
