/*
 * Looks up a DeviceReader by using the device type string as a Spring bean name. The container
 * supplies the application context through setApplicationContext before any lookup can succeed.
 */
package ru.renrafen.pro.device.factory;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

import ru.renrafen.pro.device.DeviceException;
import ru.renrafen.pro.device.DeviceFactory;
import ru.renrafen.pro.device.DeviceReader;

@Component
public class SpringContextDeviceFactory implements DeviceFactory, ApplicationContextAware {

    /**
     * Null until Spring injects it, so getDeviceReader needs the bean to be fully initialised
     * first.
     */
    private ApplicationContext applicationContext;

    @Override
    public DeviceReader getDeviceReader(final String deviceType) throws DeviceException {
        try {
            // Looks the bean up by name and requires it to be a DeviceReader. An unknown name
            // becomes a DeviceException carrying the type, while a bean of the wrong type throws
            // an unwrapped Spring exception.
            return applicationContext.getBean(deviceType, DeviceReader.class);
        } catch (NoSuchBeanDefinitionException e) {
            throw new DeviceException("Реализация не найдена, deviceType=" + deviceType, e);
        }
    }

    @Override
    public void setApplicationContext(@NonNull final ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
