/*
 * Builds two separate SNMP stacks: a receiver bound to the configured listener address, and a
 * sender on an OS-chosen port for outgoing requests. The receiver's incoming messages are
 * processed on a named thread pool, and it has its own community target. The receiver chain feeds
 * the transport and thread pool into a multithreaded dispatcher, then both into receiverSnmp. The
 * qualifiers keep these beans apart from the prototype TransportMapping, Snmp and CommunityTarget
 * beans of the same types. Three ready-made request targets, eq, modbus and vsi, each take their
 * community, version, address, retries and timeout from SnmpProperties.
 */
package ru.renrafen.pro.configuration;

import java.io.IOException;
import java.net.SocketException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.renrafen.pro.properties.SnmpProperties;

/**
 * Конфигурация протокола SNMP
 */

@EnableConfigurationProperties(SnmpProperties.class)
@Configuration
public class ProSnmpConfiguration {

    /**
     * Сокет для чтения трапов
     */
    @Bean(name = "receiverTransportMapping")
    public TransportMapping<UdpAddress> receiverTransportMapping(SnmpProperties snmpProperties) throws IOException {
        // The listener string must parse to a UDP address in the library's "udp:host/port" form
        // for the cast to succeed. The socket is bound to that host and port as soon as the
        // mapping is created, so a port already in use fails bean creation with an IOException.
        Address targetAddress = GenericAddress.parse(snmpProperties.getListenerUdpAddress());
        return new DefaultUdpTransportMapping((UdpAddress) targetAddress);
    }

    /**
     * Пул потоков для чтения трапов
     */
    @Bean(name = "receiverThreadPool")
    public ThreadPool receiverThreadPool(SnmpProperties snmpProperties) {
        // This is a fixed-size pool named from properties; its threads process the received
        // messages that the dispatcher below hands over.
        return ThreadPool.create(snmpProperties.getListenerThreadPoolName(), snmpProperties.getListenerThreadPoolSize());
    }

    /**
     * Диспетчер сообщений для чтения трапов
     */
    @Bean(name = "receiverMessageDispatcher")
    public MessageDispatcher receiverMessageDispatcher(@Qualifier("receiverThreadPool") ThreadPool threadPool) {
        // Wrapping MessageDispatcherImpl moves message decoding and processing off the socket's
        // listen thread and onto the pool threads.
        MessageDispatcher messageDispatcher = new MultiThreadedMessageDispatcher(threadPool, new MessageDispatcherImpl());
        // Only the v2c processing model is registered, so messages of other SNMP versions arriving
        // on this socket have no model to process them.
        messageDispatcher.addMessageProcessingModel(new MPv2c());
        return messageDispatcher;
    }

    /**
     * Цель SNMP (community) для чтения трапов
     */
    @Bean(name = "receiverCommunity")
    public CommunityTarget<UdpAddress> receiverCommunityTarget(SnmpProperties snmpProperties) {
        CommunityTarget<UdpAddress> communityTarget = new CommunityTarget<>();
        // Only the community is set; address, version, retries and timeout keep the library
        // defaults.
        communityTarget.setCommunity(new OctetString(snmpProperties.getListenerCommunity()));
        return communityTarget;
    }

    /**
     * Менеджер SNMP v2c для ожидания трапов
     */
    @Bean(name = "receiverSnmp")
    public Snmp receiverSnmp(@Qualifier("receiverTransportMapping") TransportMapping<UdpAddress> transportMapping,
                             @Qualifier("receiverMessageDispatcher") MessageDispatcher messageDispatcher) {
        // This constructor registers the Snmp with the dispatcher and adds the transport to it.
        // Receiving begins only once listen() is called on the returned instance.
        return new Snmp(messageDispatcher, transportMapping);
    }

    /**
     * Сокет для отправки запросов
     */
    @Bean(name = "proSnmpTransportMapping")
    public TransportMapping<UdpAddress> proSnmpTransportMapping() throws SocketException {
        // This socket is separate from the receiver's and bound to an OS-chosen local port, so
        // responses to requests do not arrive on the trap listener port.
        return new DefaultUdpTransportMapping();
    }

    /**
     * Менеджер SNMP для отправки запросов
     */
    @Bean(name = "proSnmp")
    public Snmp proSnmp(@Qualifier("proSnmpTransportMapping") TransportMapping<UdpAddress> transportMapping) {
        // This instance uses the library's default dispatcher instead of the pooled one, so its
        // responses are processed on the transport's own listen thread.
        return new Snmp(transportMapping);
    }

    /**
     * Цель SNMP (community) для отправки запросов eq
     */
    @Bean(name = "eqCommunityTarget")
    public CommunityTarget<UdpAddress> eqCommunityTarget(SnmpProperties snmpProperties) {
        CommunityTarget<UdpAddress> communityTarget = new CommunityTarget<>();
        communityTarget.setCommunity(new OctetString(snmpProperties.getEqCommunity()));
        // The version code is passed through unchanged as the library's numeric SNMP version
        // value.
        communityTarget.setVersion(snmpProperties.getEqSnmpVersionCode());
        // The UdpAddress string constructor expects "host/port" text.
        communityTarget.setAddress(new UdpAddress(snmpProperties.getEqUdpAddress()));
        communityTarget.setRetries(snmpProperties.getEqRetriesCount());
        // The timeout is in milliseconds. For example, a timeout of
        // 1500 with 2 retries sends a request up to 3 times and waits about 4500 ms in total
        // before giving up.
        communityTarget.setTimeout(snmpProperties.getEqTimeout());
        return communityTarget;
    }

    /**
     * Цель SNMP (community) для отправки запросов ModBus
     */
    @Bean(name = "modbusCommunityTarget")
    public CommunityTarget<UdpAddress> modbusCommunityTarget(SnmpProperties snmpProperties) {
        CommunityTarget<UdpAddress> communityTarget = new CommunityTarget<>();
        // This is built the same way as eqCommunityTarget but fed entirely by the modbus
        // properties, so the two targets can differ in every field.
        communityTarget.setCommunity(new OctetString(snmpProperties.getModbusCommunity()));
        communityTarget.setVersion(snmpProperties.getModbusSnmpVersionCode());
        communityTarget.setAddress(new UdpAddress(snmpProperties.getModbusUdpAddress()));
        communityTarget.setRetries(snmpProperties.getModbusRetriesCount());
        communityTarget.setTimeout(snmpProperties.getModbusTimeout());
        return communityTarget;
    }

    /**
     * Цель SNMP (community) для отправки запросов vsi
     */
    @Bean(name = "vsiCommunityTarget")
    public CommunityTarget<UdpAddress> vsiCommunityTarget(SnmpProperties snmpProperties) {
        // The vsi target follows the same pattern with its own properties; each of the three
        // targets is a singleton shared by whoever injects it by name.
        CommunityTarget<UdpAddress> communityTarget = new CommunityTarget<>();
        communityTarget.setCommunity(new OctetString(snmpProperties.getVsiCommunity()));
        communityTarget.setVersion(snmpProperties.getVsiSnmpVersionCode());
        communityTarget.setAddress(new UdpAddress(snmpProperties.getVsiUdpAddress()));
        communityTarget.setRetries(snmpProperties.getVsiRetriesCount());
        communityTarget.setTimeout(snmpProperties.getVsiTimeout());
        return communityTarget;
    }

}
