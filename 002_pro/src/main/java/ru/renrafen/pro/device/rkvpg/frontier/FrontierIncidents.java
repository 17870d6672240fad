/*
 * Jackson mapping for the broker's incident JSON. CaseData holds DimensionsViolation, which
 * carries the measured size, norm and confidence for width and height. Unknown fields are ignored
 * at every level, and Lombok generates the accessors.
 */
package ru.renrafen.pro.device.rkvpg.frontier;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class FrontierIncidents {
    @JsonProperty("CaseData")
    private CaseData caseData;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CaseData {
        @JsonProperty("DimensionsViolation")
        private DimensionViolation dimensionViolation;
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DimensionViolation {
        /**
         * Boxed Doubles stay null when a field is absent. The converter unboxes the fact and
         * confidence values, so a missing one makes the conversion fail.
         */
        @JsonProperty("WidthFact")
        private Double widthFact;

        @JsonProperty("WidthNorm")
        private Double widthNorm;

        @JsonProperty("WidthConfidence")
        private Double widthConfidence;

        @JsonProperty("HeightFact")
        private Double heightFact;

        @JsonProperty("HeightNorm")
        private Double heightNorm;

        @JsonProperty("HeightConfidence")
        private Double heightConfidence;
    }
}
