/*
 * Unchecked exception signalling that the SNMP agent answered a request with a non-zero error
 * status.
 */
package ru.renrafen.pro.device.actuator.snmp;

import ru.renrafen.pro.device.ClientException;

public class ClientCommandErrorException extends ClientException {
    public ClientCommandErrorException(String message) {
        super(message);
    }

    public ClientCommandErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
