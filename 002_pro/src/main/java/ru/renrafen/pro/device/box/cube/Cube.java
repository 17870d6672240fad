/*
 * An SNMP client that reads a cabinet's sensor state (battery, door, impact, smoke, temperature,
 * humidity) in one GET request and maps the reply into BoxIndicators. Each instance is a prototype
 * bean holding its own Snmp session and target. The constructor starts listening, and configure
 * then points the target at the device's ip and port. After that, getIndicators and getState each
 * do a blocking round trip. close shuts down the session.
 */
package ru.renrafen.pro.device.box.cube;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import ru.renrafen.pro.device.ClientConnectionException;
import ru.renrafen.pro.device.ClientException;
import ru.renrafen.pro.device.IndicatorsClient;
import ru.renrafen.pro.device.StateResponse;
import ru.renrafen.proxyboss.model.BoxIndicators;
import ru.renrafen.utils.DevicesConfig;

@Component
@Scope(SCOPE_PROTOTYPE)
public class Cube implements IndicatorsClient<BoxIndicators> {

    final private static Logger log = LoggerFactory.getLogger(Cube.class);

    /**
     * Session and target are fixed at construction, and configure changes the target in place, so
     * every later request uses the address set by the last configure call.
     */
    private final Snmp snmp;
    private final CommunityTarget<UdpAddress> communityTarget;

    private static final String COMMUNITY_NAME = "public";
    private static final int SNMP_VERSION = SnmpConstants.version2c;
    private static final int RETRIES_COUNT = 3;
    /**
     * SNMP4J reads the target timeout in milliseconds. With 3 retries, one request can wait
     * through up to four attempts of 4000 ms before it counts as unanswered.
     */
    private static final int TIMEOUT = 4000;

    private final static Boolean TRUE = Boolean.TRUE;
    private final static Boolean FALSE = Boolean.FALSE;

    /**
     * The four scalar OIDs end in .0 and are matched exactly in convert. Temperature and humidity
     * are matched with contains.
     */
    private final static String BOX_BATTERY_OPERATION_OID = "1.3.6.1.3.55.1.7.0";
    private final static String BOX_OPEN_OID = "1.3.6.1.3.55.1.3.0";
    private final static String BOX_HIT_OID = "1.3.6.1.3.55.1.9.0";
    private final static String BOX_SMOKE_OID = "1.3.6.1.3.55.1.8.0";
    private final static String BOX_TEMPERATURE_OID = "1.3.6.1.3.55.2.1.3.10";
    private final static String BOX_HUMIDITY_OID = "1.3.6.1.3.55.2.1.4.10";

    /**
     * listen starts the transport so that replies can be received. An IOException from it becomes
     * a ClientException and the bean fails to construct.
     */
    public Cube(Snmp snmp, CommunityTarget<UdpAddress> communityTarget) {
        this.snmp = snmp;
        this.communityTarget = communityTarget;
        try {
            snmp.listen();
        } catch (IOException e) {
            throw new ClientException("Не удалось запустить клиент Куба: " + e.getMessage(), e);
        }
    }

    /**
     * InetAddress.getByName may do a DNS lookup for a host name. Any failure in this block,
     * including a bad host or port, is rethrown as ClientException.
     */
    @Override
    public void configure(DevicesConfig.Device config, DevicesConfig.SystemSettings systemSettings) {
        try {
            communityTarget.setCommunity(new OctetString(COMMUNITY_NAME));
            communityTarget.setVersion(SNMP_VERSION);

            InetAddress inetAddress = InetAddress.getByName(config.getIp());
            communityTarget.setAddress(new UdpAddress(inetAddress, config.getPort()));

            communityTarget.setRetries(RETRIES_COUNT);
            communityTarget.setTimeout(TIMEOUT);

            snmp.listen();
        } catch (Exception e) {
            throw new ClientException("Не удалось установить соединение: " + e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        try {
            if (snmp != null) {
                snmp.close();
            }
        } catch (IOException e) {
            throw new ClientException("Не удалось корректно завершить соединение: " + e.getMessage(), e);
        }
    }

    /**
     * A null response from SNMP4J means the request timed out after all retries, so it is reported
     * as ClientConnectionException rather than as an empty reading.
     */
    @Override
    public BoxIndicators getIndicators() {
        try {
            PDU pdu = createPDU();
            log.debug("Запрос показаний Куб: {}", pdu);
            ResponseEvent<UdpAddress> response = snmp.get(pdu, communityTarget);
            log.debug("Ответ от Куб: {}", response.getResponse());
            if (response.getResponse() == null) {
                throw new ClientConnectionException("Нет ответа");
            }
            return convert(response);
        } catch (IOException e) {
            throw new ClientException("Не удалось отправить запрос на получение показаний: " + e.getMessage(), e);
        }
    }

    /**
     * Only the side effect of getIndicators matters here. Any exception it throws propagates, and
     * a reply of any content yields a fresh, empty StateResponse.
     */
    @Override
    public StateResponse getState() {
        //проверим что ящик онлайн, делаем запрос на показания
        getIndicators();
        return new StateResponse();
    }

    /**
     * Bindings missing from the reply leave their setter uncalled. The flags do not share one
     * rule. Battery and hit are true for any nonzero value. Open is inverted: 0 gives true and 1
     * gives false. Smoke is true only for exactly 1, so 2 gives false. A value such as 23 for
     * temperature becomes "23.0". A non-numeric value throws NumberFormatException, which the
     * IOException catch in getIndicators does not handle.
     */
    private BoxIndicators convert(ResponseEvent<UdpAddress> responseEvent) {
        BoxIndicators boxIndicators = new BoxIndicators();
        List<? extends VariableBinding> variableBindings = responseEvent.getResponse().getVariableBindings();
        variableBindings.forEach(vb -> {
            if (vb.getOid().toString().equals(BOX_BATTERY_OPERATION_OID)) {
                boxIndicators.setBoxBatteryOperation(vb.getVariable().toInt() == 0 ? FALSE : TRUE);
            }
            if (vb.getOid().toString().equals(BOX_OPEN_OID)) {
                boxIndicators.setBoxOpen(vb.getVariable().toInt() == 0 ? TRUE : FALSE);
            }
            if (vb.getOid().toString().equals(BOX_HIT_OID)) {
                boxIndicators.setBoxHit(vb.getVariable().toInt() == 0 ? FALSE : TRUE);
            }
            if (vb.getOid().toString().equals(BOX_SMOKE_OID)) {
                boxIndicators.setBoxSmoke(vb.getVariable().toInt() == 1 ? TRUE : FALSE);
            }
            if (vb.getOid().toString().contains(BOX_TEMPERATURE_OID)) {
                double temperature = Double.parseDouble(vb.getVariable().toString());
                boxIndicators.setBoxTemperature(String.valueOf(temperature));
            }
            if (vb.getOid().toString().contains(BOX_HUMIDITY_OID)) {
                double humidity = Double.parseDouble(vb.getVariable().toString());
                boxIndicators.setBoxHumidity(String.valueOf(humidity));
            }
        });
        return boxIndicators;
    }

    /**
     * A new PDU is built on every request, and the bindings carry only OIDs for the agent to fill
     * in. SNMP4J's PDU defaults to a GET request.
     */
    private PDU createPDU() {
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(BOX_BATTERY_OPERATION_OID)));
        pdu.add(new VariableBinding(new OID(BOX_OPEN_OID)));
        pdu.add(new VariableBinding(new OID(BOX_HIT_OID)));
        pdu.add(new VariableBinding(new OID(BOX_SMOKE_OID)));
        pdu.add(new VariableBinding(new OID(BOX_TEMPERATURE_OID)));
        pdu.add(new VariableBinding(new OID(BOX_HUMIDITY_OID)));
        return pdu;
    }

}
