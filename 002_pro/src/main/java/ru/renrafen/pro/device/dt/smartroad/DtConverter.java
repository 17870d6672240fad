package ru.renrafen.pro.device.dt.smartroad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import ru.renrafen.proxyboss.model.DtIndicators;
import ru.renrafen.proxyboss.model.Message;

/**
 * Конвертер показаний ИДТ (SmartRoad -> общий формат)
 */

@Component
@Scope("prototype")
public class DtConverter {

    private static final String UNSUPPORTED = "unsupported";

    private DtConverter() {
    }

    /**
     * Преобразование данных от ИДТ в формат DtIndicators
     *
     * @return данные от ИДТ в формате DtIndicators
     */
    public static DtIndicators convert(SmartRoadIndicators smartRoadIndicators) {
        DtIndicators dtIndicators = new DtIndicators();

        List<SmartRoadIndicators.Lane> lanes = smartRoadIndicators.getMessageData().get(0).getData().get(0).getLanes();
        List<DtIndicators.Lane> dtLanes = convertLanes(lanes);
        dtIndicators.setLanes(dtLanes);

        DtIndicators.Summary summary = convertSummary(dtLanes);
        dtIndicators.setSummary(summary);

        return dtIndicators;
    }

    /**
     * Преобразование информации о всех полосах движения устройств ИДТ в загрузочную структуру
     *
     * @param lanes - информация о всех полосах движения устройства ИДТ
     * @return информация о всех полосах движения устройст ИДТ в загрузочной структуре
     */
    private static List<DtIndicators.Lane> convertLanes(List<SmartRoadIndicators.Lane> lanes) {
        return lanes.stream()
                .map(DtConverter::convertLane)
                .collect(Collectors.toList());
    }

    /**
     * Преобразование информации о полосе движения устройства ИДТ в загрузочную структуру
     *
     * @param lane - информация о полосе движения устройства ИДТ
     * @return информация о полосе движения устройства в загрузочной структуре
     */
    private static DtIndicators.Lane convertLane(SmartRoadIndicators.Lane lane) {
        DtIndicators.Lane dtLane = new DtIndicators.Lane();
        dtLane.setLane(getLaneName(lane));
        dtLane.setNumberOfVehiclesIn5minutes(getNumberOfVehiclesIn5minutes(lane));
        dtLane.setNumberOfVehiclesClassK(getNumberOfVehiclesClassK(lane));
        dtLane.setHourlyTrafficAvg(getHourlyTrafficAvg(lane));
        dtLane.setHourlyTrafficClassKAvg(getHourlyTrafficClassKAvg(lane));
        dtLane.setSpeedOfVehiclesAvg(getSpeedOfVehiclesAvg(lane));
        // ИДТ передает одно значение скорости с учетом всех классов ТС
        dtLane.setSpeedOfVehiclesClassKAvg(UNSUPPORTED);
        dtLane.setTrafficDensityAvg(getSpeedTrafficDensityAvg(lane));
        dtLane.setTimeBetweenVehiclesAvg(getTimeBetweenVehiclesAvg(lane));
        dtLane.setOccupancyTotal(getOccupancyTotal(lane));
        return dtLane;
    }

    /**
     * Получение из информации о полосе движения устройства ИДТ номер полосы
     *
     * @param lane - информация о полосе движения устройства ИДТ
     * @return номер полосы движения
     */
    private static String getLaneName(SmartRoadIndicators.Lane lane) {
        Long laneName = lane.getLane();
        return String.valueOf(laneName);
    }

    /**
     * Получение из информации о полосе движения устройства ИДТ количество ТС за 5 минут по данной полосе
     *
     * @param lane - информация о полосе движения устройства ИДТ
     * @return количество ТС за 5 минут по данной полосе
     */
    private static String getNumberOfVehiclesIn5minutes(SmartRoadIndicators.Lane lane) {
        Long numberOfVehicles = lane.getVolume();
        return String.valueOf(numberOfVehicles);
    }

    /**
     * Получение из информации о полосе движения устройства ИДТ количество ТС разным классам за 5 минут по данной полосе
     *
     * @param lane - информация о полосе движения устройства ИДТ
     * @return количество ТС разным классам за 5 минут по данной полосе
     * Список количества ТС разным классам за 5 минут по данной полосе,
     * - в котором каждый элемент представляет количество ТС за 5 минут определенного класса
     */
    private static List<Long> getNumberOfVehiclesClassK(SmartRoadIndicators.Lane lane) {
        List<Long> numberOfVehiclesClassK = new ArrayList<>();
        numberOfVehiclesClassK.add(lane.getClass0());
        numberOfVehiclesClassK.add(lane.getClass1());
        numberOfVehiclesClassK.add(lane.getClass2());
        numberOfVehiclesClassK.add(lane.getClass3());
        numberOfVehiclesClassK.add(lane.getClass4());
        numberOfVehiclesClassK.add(lane.getClass5());
        return numberOfVehiclesClassK;
    }


    /**
     * Получение из информации об полосе движения устройства ИДТ интенсивность движения
     *
     * @param lane - информация о полосе движения устройства ИДТ
     * @return интенсивность движения
     */
    private static String getHourlyTrafficAvg(SmartRoadIndicators.Lane lane) {
        return String.valueOf(lane.getVolume() * 12);
    }

    /**
     * Получение из информации об полосе движения устройства ИДТ интенсивность движения ТС разных классов
     *
     * @param lane - информация о полосе движения устройства ИДТ
     * @return интенсивность движения ТС разных классов
     */
    private static List<Long> getHourlyTrafficClassKAvg(SmartRoadIndicators.Lane lane) {
        List<Long> numberOfVehiclesClassK = getNumberOfVehiclesClassK(lane);
        return numberOfVehiclesClassK.stream()
                .map(numberOfVehicles -> numberOfVehicles * 12)
                .collect(Collectors.toList());
    }

    /**
     * Получение из информации о полосе движения устройства ИДТ средняя скорость ТС
     *
     * @param lane - информация о полосе движения устройства ИДТ
     * @return средняя скорость ТС
     */
    private static String getSpeedOfVehiclesAvg(SmartRoadIndicators.Lane lane) {
        return String.valueOf(lane.getSpeedAvg());
    }

    /**
     * Получение из информации о полосе движения устройства ИДТ плотность движения
     *
     * @param lane - информация о полосе движения устройства ИДТ
     * @return плотность движения
     */
    private static String getSpeedTrafficDensityAvg(SmartRoadIndicators.Lane lane) {
        Long volume = lane.getVolume();
        Long speedAvg = lane.getSpeedAvg();

        long speedTrafficDensityAvg = volume == 0 || speedAvg == 0 ? 0 : Math.round(volume * 12.0 / speedAvg);
        return String.valueOf(speedTrafficDensityAvg);
    }

    /**
     * Получение из информации о полосе движения устройства ИДТ средний интервал времени между ТС
     *
     * @param lane - информация о полосе движения устройства ИДТ
     * @return средний интервал времени между ТС
     */
    private static String getTimeBetweenVehiclesAvg(SmartRoadIndicators.Lane lane) {
        return String.valueOf(lane.getHeadwayAvg());
    }

    /**
     * Получение из информации о полосе движения устройства ИДТ общая занятость
     *
     * @param lane - информация о полосе движения устройства ИДТ
     * @return общая занятость
     */
    private static String getOccupancyTotal(SmartRoadIndicators.Lane lane) {
        Double occupancyPrc = Double.valueOf(lane.getOccupancyPrc());
        return String.valueOf(occupancyPrc);
    }

    /**
     * Получение из информации о всех полос движения устройства ИДТ сумарную информацию
     *
     * @param lanes - информация о всех полосах движения устройства ИДТ
     * @return сумарная информация о всех полос движения устройства ИДТ
     */
    private static DtIndicators.Summary convertSummary(List<DtIndicators.Lane> lanes) {
        DtIndicators.Summary summary = new DtIndicators.Summary();
        summary.setNumberOfVehiclesIn5minutes(getTotalNumberOfVehiclesIn5minutes(lanes));
        summary.setNumberOfVehiclesClassK(getTotalNumberOfVehiclesClassK(lanes));
        summary.setHourlyTrafficAvg(getTotalHourlyTrafficAvg(lanes));
        summary.setHourlyTrafficClassKAvg(getTotalHourlyTrafficClassKAvg(lanes));
        summary.setSpeedOfVehiclesAvg(getTotalSpeedOfVehiclesAvg(lanes));
        // ИДТ передает одно значение скорости с учетом всех классов ТС
        summary.setSpeedOfVehiclesClassKAvg(UNSUPPORTED);
        summary.setTrafficDensityAvg(getTotalTrafficDensityAvg(lanes));
        summary.setTimeBetweenVehiclesAvg(getTotalTimeBetweenVehiclesAvg(lanes));
        summary.setOccupancyTotal(getTotalOccupancyTotal(lanes));
        return summary;
    }

    /**
     * Получение из информации о всех полос движения устройства ИДТ количества ТС за 5 минут по всем полосам
     *
     * @param lanes - информация о всех полосах движения устройства ИДТ
     * @return cумарное количество ТС за 5 минут по всем полосам
     */
    private static String getTotalNumberOfVehiclesIn5minutes(List<DtIndicators.Lane> lanes) {
        int sum = lanes.stream()
                .map(DtIndicators.Lane::getNumberOfVehiclesIn5minutes)
                .mapToInt(Integer::parseInt)
                .sum();
        return String.valueOf(sum);
    }

    /**
     * Получение из информации о всех полос движения устройства ИДТ общее количество.
     * ТС разным классам за 5 минут по всем полосам
     *
     * @param lanes - информация о всех полосах движения устройства ИДТ
     * @return общее количество ТС разным классам за 5 минут по всем полосам:
     * <p>
     * Список общего количества ТС разным классам за 5 минут по всем полосам,
     * - в котором каждый элемент представляет количество ТС за 5 минут определенного класса
     */
    private static List<Long> getTotalNumberOfVehiclesClassK(List<DtIndicators.Lane> lanes) {
        List<Long> totalNumberOfVehiclesClassK = Arrays.asList(0L, 0L, 0L, 0L, 0L, 0L);
        for (DtIndicators.Lane lane : lanes) {
            List<Long> numberOfVehiclesClassK = lane.getNumberOfVehiclesClassK();
            for (int i = 0; i < numberOfVehiclesClassK.size(); i++) {
                Long totalNumberOfVehiclesForClass = totalNumberOfVehiclesClassK.get(i);
                Long numberOfVehiclesForClass = numberOfVehiclesClassK.get(i);
                totalNumberOfVehiclesClassK.set(i, totalNumberOfVehiclesForClass + numberOfVehiclesForClass);
            }
        }
        return totalNumberOfVehiclesClassK;
    }

    /**
     * Получение из информации о всех полос движения устройства ИДТ общая занятость
     *
     * @param lanes - информация о всех полосах движения устройства ИДТ
     * @return среднеее значение общей занятости
     */
    private static String getTotalOccupancyTotal(List<DtIndicators.Lane> lanes) {
        double totalOccupancy = lanes.stream()
                .mapToDouble(lane -> Double.parseDouble(lane.getOccupancyTotal()))
                .sum();
        double totalOccupancyAvg = totalOccupancy / lanes.size();
        return String.valueOf(totalOccupancyAvg);
    }

    /**
     * Получение из информации о всех полос движения устройства ИДТ средний интервал времени между ТС
     *
     * @param lanes - информация о всех полосах движения устройства ИДТ
     * @return среднее значение интервала времени между ТС
     */
    private static String getTotalTimeBetweenVehiclesAvg(List<DtIndicators.Lane> lanes) {
        int totalTime = lanes.stream()
                .mapToInt(lane -> Integer.parseInt(lane.getTimeBetweenVehiclesAvg()))
                .sum();
        int totalTimeAvg = totalTime / lanes.size();
        return String.valueOf(totalTimeAvg);
    }

    /**
     * Получение из информации о всех полос движения устройства ИДТ плотность движения
     *
     * @param lanes - информация о всех полосах движения устройства ИДТ
     * @return плотность движения
     */
    private static String getTotalTrafficDensityAvg(List<DtIndicators.Lane> lanes) {
        int totalTrafficDensity = lanes.stream()
                .mapToInt(lane -> Integer.parseInt(lane.getTrafficDensityAvg()))
                .sum();
        long totalTrafficDensityAvg = Math.round((double) totalTrafficDensity / lanes.size());
        return String.valueOf(totalTrafficDensityAvg);
    }

    /**
     * Получение из информации о всех полос движения устройства ИДТ средняя скорость ТС
     *
     * @param lanes - информация о всех полосах движения устройства ИДТ
     * @return средняя скорость ТС
     */
    private static String getTotalSpeedOfVehiclesAvg(List<DtIndicators.Lane> lanes) {
        int totalSpeed = lanes.stream()
                .mapToInt(lane -> Integer.parseInt(lane.getSpeedOfVehiclesAvg()))
                .sum();
        int totalSpeedAvg = totalSpeed / lanes.size();
        return String.valueOf(totalSpeedAvg);
    }

    /**
     * Получение из информации о всех полос движения устройства ИДТ интенсивность движения ТС разных классов
     *
     * @param lanes - информация о всех полосах движения устройства ИДТ
     * @return интенсивность движения ТС разных классов
     */
    private static List<Long> getTotalHourlyTrafficClassKAvg(List<DtIndicators.Lane> lanes) {
        List<Long> totalNumberOfVehiclesClassK = getTotalNumberOfVehiclesClassK(lanes);
        return totalNumberOfVehiclesClassK.stream()
                .map(numberOfVehicles -> numberOfVehicles * 12)
                .collect(Collectors.toList());
    }

    /**
     * Получение из информации о всех полос движения устройства ИДТ интенсивность движения
     *
     * @param lanes - информация о всех полосах движения устройства ИДТ
     * @return интенсивность движения
     */
    private static String getTotalHourlyTrafficAvg(List<DtIndicators.Lane> lanes) {
        String totalNumberOfVehiclesIn5minutes = getTotalNumberOfVehiclesIn5minutes(lanes);
        int numberOfVehiclesAsInt = Integer.parseInt(totalNumberOfVehiclesIn5minutes);
        return String.valueOf(numberOfVehiclesAsInt * 12);
    }

    public static Message.TechnicalState convert(SmartRoadState.Sensor[] sensors) {
        StringBuilder message = new StringBuilder();
        Arrays.stream(sensors).forEach(sensor -> {
            if (Boolean.TRUE.equals(sensor.getStatus().getHardwareError())) {
                message.append(sensor.getName()).append(": ").append("Аппаратная ошибка").append(";");
            }
            if (Boolean.TRUE.equals(sensor.getStatus().getBlind())) {
                message.append(sensor.getName()).append(": ").append("Датчик ослеплен").append(";");
            }
            if (Boolean.TRUE.equals(sensor.getStatus().getInterference())) {
                message.append(sensor.getName()).append(": ").append("Обнаружена интерференция").append(";");
            }
            if (Boolean.TRUE.equals(sensor.getStatus().getConnectionError())) {
                message.append(sensor.getName()).append(": ").append("Ошибка соединения с детектором").append(";");
            }
            if (Boolean.TRUE.equals(sensor.getStatus().getTimeout())) {
                message.append(sensor.getName()).append(": ").append("Отсутствие данных с детектора на протяжении определенного времени").append(";");
            }
        });
        if (message.length() == 0) {
            return Message.TechnicalState.createNormalOperationState();
        }
        return Message.TechnicalState.createPartialFailureState(message.toString());
    }

}
