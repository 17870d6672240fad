/*
 * Drives ConfigService with a mocked Storage and one mocked ConfigurableService to pin down when a
 * config reaches the service. Configs differ only in admsPeriod and are built anew for each
 * verify, so Mockito matches them by equality, not identity.
 */
package ru.renrafen.pro.service;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import ru.renrafen.pro.storage.Storage;
import ru.renrafen.utils.DevicesConfig;

class ConfigServiceTest {

    private final Storage storage = mock(Storage.class);
    private final ConfigurableService service = mock(ConfigurableService.class);
    private final ConfigService configService = new ConfigService(storage, List.of(service));

    private static DevicesConfig config(long admsPeriod) {
        DevicesConfig config = new DevicesConfig();
        config.setDevices(List.of());
        config.setSystemSettings(new DevicesConfig.SystemSettings());
        config.getSystemSettings().setAdmsPeriod(admsPeriod);
        return config;
    }

    @Test
    void anIdenticalConfigIsSkippedAndAChangedOneAppliedAgain() {
        // With nothing stored, bootstrap must not hand config(60) to the service.
        when(storage.readConfig()).thenReturn(Optional.empty());
        configService.bootstrap();
        verify(service, never()).configure(config(60));

        // The second identical update is skipped: storage is written, and the service is reset and
        // configured once each.
        configService.update(config(60));
        configService.update(config(60));
        verify(storage, times(1)).writeConfig(config(60));
        verify(service, times(1)).configure(config(60));
        verify(service, times(1)).reset();

        // A config that differs only in admsPeriod is applied again.
        configService.update(config(30));
        verify(service, times(1)).configure(config(30));
    }

    @Test
    void aFailedConfigureResetsTheServices() {
        doThrow(new ConfigException("broken")).when(service).configure(config(60));

        assertThrows(ConfigException.class, () -> configService.update(config(60)));
        verify(service, times(3)).reset();

        // After the failed update the same config is not treated as applied, so this retry reaches
        // configure again.
        doNothing().when(service).configure(config(60));
        configService.update(config(60));
        // Two calls: the failed one plus this retry.
        verify(service, times(2)).configure(config(60));
    }
}
