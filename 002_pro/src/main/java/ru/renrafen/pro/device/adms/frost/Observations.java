/*
 * Maps an XML observations document onto Java objects for Jackson's XML binding, with Lombok
 * generating the accessors Jackson uses. The root holds repeated observation elements; each has a
 * source (an attribute, child elements and a geo point) and repeated dataValues groups whose
 * dataValue elements carry attributes plus text content. Only the root class is annotated to
 * ignore unknown properties.
 */
package ru.renrafen.pro.device.adms.frost;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;
import lombok.Data;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "observations")
@Data
public class Observations {

    /**
     * Without wrapping, each observation element sits directly under the root and becomes one list
     * entry, with no enclosing list element.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "observation")
    private List<Observation> observationList;

    @Data
    public static class Observation {

        @JacksonXmlProperty(localName = "source")
        private Source source;

        @JacksonXmlProperty(localName = "dataValues")
        @JacksonXmlElementWrapper(useWrapping = false)
        private List<DataValues> dataValuesList;

        /**
         * An observation element inside an observation binds recursively to this same type, so
         * nesting can go to any depth.
         */
        @JacksonXmlProperty(localName = "observation")
        private Observation nestedObservation;
    }

    @Data
    public static class Source {
        @JacksonXmlProperty(localName = "sourceType", isAttribute = true)
        private String sourceType;
        /**
         * These unannotated fields bind by field name as child elements, not attributes, unlike
         * sourceType.
         */
        private String idType;
        private String id;
        private GeoPositionPoint geoPositionPoint;
    }

    @Data
    public static class GeoPositionPoint {
        /**
         * Primitive fields stay 0.0 when the attribute is absent, so a missing coordinate cannot
         * be told apart from zero.
         */
        @JacksonXmlProperty(isAttribute = true)
        private double x;
        @JacksonXmlProperty(isAttribute = true)
        private double y;
        @JacksonXmlProperty(isAttribute = true)
        private double z;
        @JacksonXmlProperty(isAttribute = true)
        private String srs;
    }

    @Data
    public static class DataValues {
        @JacksonXmlProperty(isAttribute = true)
        private String codeSpace;
        @JacksonXmlProperty(isAttribute = true)
        private String reason;
        /**
         * The timestamp string becomes a Date using the mapper's date settings.
         */
        @JacksonXmlProperty(isAttribute = true)
        private Date timestamp;
        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "dataValue")
        private List<DataValue> dataValueList;
    }

    @Data
    public static class DataValue {
        @JacksonXmlProperty(isAttribute = true)
        private String parameterName;
        @JacksonXmlProperty(isAttribute = true)
        private String statisticName;
        @JacksonXmlProperty(isAttribute = true)
        private String statisticPeriod;
        @JacksonXmlProperty(isAttribute = true)
        private String unitName;
        @JacksonXmlProperty(isAttribute = true)
        private String code;
        /**
         * As primitives, a missing height or quality attribute leaves 0.
         */
        @JacksonXmlProperty(isAttribute = true)
        private double heightMetres;
        @JacksonXmlProperty(isAttribute = true)
        private int qualityValue;
        @JacksonXmlProperty(isAttribute = true)
        private int qualityLevel;
        /**
         * Holds the element's character content alongside its attributes.
         */
        @JacksonXmlText
        private String text;
    }
}
