/*
 * Decides whether a Frontier dimension reading counts as a height or width excess. It starts from
 * application defaults, and system settings can override each limit one by one.
 */
package ru.renrafen.pro.device.rkvpg.frontier;

import ru.renrafen.pro.properties.DeviceProperties;
import ru.renrafen.proxyboss.model.RkvpgIncidents;
import ru.renrafen.utils.DevicesConfig;

public class RkvpgConverter {
    private RkvpgConverter() {}

    public static RkvpgIncidents convert(FrontierIncidents frontierIncidents, DeviceProperties properties, DevicesConfig.SystemSettings systemSettings) {
        double permittedVehicleHeight = properties.getRkvpgPermittedVehicleHeightDefault();
        long heightDataReliability = properties.getRkvpgHeightDataReliabilityDefault();
        double permittedVehicleWidth = properties.getRkvpgPermittedVehicleWidthDefault();
        long widthDataReliability = properties.getRkvpgWidthDataReliabilityDefault();

        // A null setting keeps the property default, so the height and width limits can be
        // overridden independently.
        if (systemSettings.getPermittedVehicleHeight() != null) {
            permittedVehicleHeight = systemSettings.getPermittedVehicleHeight();
        }

        if (systemSettings.getHeightDataReliability() != null) {
            heightDataReliability = systemSettings.getHeightDataReliability();
        }

        if (systemSettings.getPermittedVehicleWidth() != null) {
            permittedVehicleWidth = systemSettings.getPermittedVehicleWidth();
        }

        if (systemSettings.getWidthDataReliability() != null) {
            widthDataReliability = systemSettings.getWidthDataReliability();
        }

        // Each flag is 0 or 1. It becomes 1 only when both the confidence and the measured size
        // are strictly above their limits, so equal values do not count.
        int heightExceeded = 0;
        int widthExceeded = 0;

        double heightFact = frontierIncidents.getCaseData().getDimensionViolation().getHeightFact();
        double heightConfidence = frontierIncidents.getCaseData().getDimensionViolation().getHeightConfidence();
        // Example with a height limit of 4.0 and a reliability of 80: fact 4.2 with confidence 85
        // gives 1, while fact 4.2 with confidence 80, or fact 4.0 with confidence 95, gives 0. The
        // limit is always the configured one, never the message's own norm.
        if (heightConfidence > heightDataReliability && heightFact > permittedVehicleHeight) {
            heightExceeded = 1;
        }

        double widthFact = frontierIncidents.getCaseData().getDimensionViolation().getWidthFact();
        double widthConfidence = frontierIncidents.getCaseData().getDimensionViolation().getWidthConfidence();
        if (widthConfidence > widthDataReliability && widthFact > permittedVehicleWidth) {
            widthExceeded = 1;
        }

        return RkvpgIncidents.getInstance(heightExceeded, widthExceeded);
    }
}
