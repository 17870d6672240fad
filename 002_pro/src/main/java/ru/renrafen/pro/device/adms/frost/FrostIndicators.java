/*
 * Maps an XML document of observations onto plain objects through Jackson's XML binding. The root
 * holds a list of observations. Each observation has a source, made of attributes plus a
 * geographic point, and repeated dataValues groups of timestamped dataValue readings. Lombok
 * generates accessors, equals and hashCode.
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
public class FrostIndicators {

    /**
     * Observation elements repeat directly under the root with no wrapper element, and each one is
     * appended to this list.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "observation")
    public List<FrostIndicators.Observation> observation;

    @Data
    public static class Observation  {
        @JacksonXmlProperty(localName = "source")
        private FrostIndicators.Source source;
        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "dataValues")
        private List<DataValues> dataValuesList;
        /**
         * This field has no XML annotation, so it binds by its field name to a nested element of
         * the same name.
         */
        private FrostIndicators.Observation observation;
    }

    @Data
    public static class Source {
        @JacksonXmlProperty(isAttribute = true, localName = "sourceType")
        private String sourceType;
        /**
         * These unannotated fields bind to child elements rather than attributes.
         */
        private String idType;
        private String id;
        private GeoPositionPoint geoPositionPoint;
    }

    @Data
    public static class GeoPositionPoint {
        /**
         * The coordinates are primitives, so a missing attribute leaves them at 0.0 rather than
         * null.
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
        @JacksonXmlProperty(isAttribute = true)
        private double heightMetres;
        @JacksonXmlProperty(isAttribute = true)
        private int qualityValue;
        @JacksonXmlProperty(isAttribute = true)
        private int qualityLevel;
        /**
         * The element's text content is kept as a raw string, and nothing here converts it to a
         * number.
         */
        @JacksonXmlText
        private String text;

    }

    @Data
    public static class DataValues {
        @JacksonXmlProperty(isAttribute = true)
        private String codeSpace;
        @JacksonXmlProperty(isAttribute = true)
        private String reason;
        /**
         * The attribute text is turned into a Date by the object mapper's date handling.
         */
        @JacksonXmlProperty(isAttribute = true)
        private Date timestamp;

        /**
         * Unwrapped like observation: each repeated dataValue child becomes one list entry.
         */
        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "dataValue")
        private List<DataValue> dataValueList;
    }
}
