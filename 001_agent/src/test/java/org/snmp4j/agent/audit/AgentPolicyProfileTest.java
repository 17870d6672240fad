/*
 * Tests the predefined agent policy profiles and the constructor that derives a profile from a
 * base. A derived profile keeps the base's object access and minimum security level. Its lists are
 * appended to the base's without removing duplicates, and its allowed-object map is merged over
 * the base's, with its own entry winning on an equal key. The base is left unchanged.
 */
package org.snmp4j.agent.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.snmp4j.agent.audit.AgentPolicyProfile.ManagedObjectAccess;
import org.snmp4j.agent.audit.AgentPolicyProfile.NetworkAccess;
import org.snmp4j.security.SecurityLevel;

class AgentPolicyProfileTest {

    @Test
    void predefinedProfiles() {
        assertEquals(List.of("snmp4j-agent.cfg", "snmp4j-agent.bc"), AgentPolicyProfile.DEFAULT.getAllowedFiles());
        // DEFAULT lists allowed files but has no allowed-object map, so getAllowedObjects gives
        // null rather than an empty map.
        assertNull(AgentPolicyProfile.DEFAULT.getAllowedObjects());
        assertEquals(NetworkAccess.LOOPBACK, AgentPolicyProfile.LOCALHOST.getNetworkAccess());
        assertTrue(AgentPolicyProfile.LOCALHOST.getAllowedFiles().isEmpty());
        assertEquals(SecurityLevel.authPriv, AgentPolicyProfile.CONFIDENTIAL.getMinSecurityLevel());
    }

    @Test
    void derivedProfilesAddToTheBaseAndOverrideObjectAccess() {
        AgentPolicyProfile base = new AgentPolicyProfile(ManagedObjectAccess.READ, NetworkAccess.SITE_LOCAL_NETWORK,
                AgentPolicyProfile.FileAccess.NO_ACCESS, SecurityLevel.authNoPriv, new String[]{"a.cfg"},
                new String[]{"/etc"}, null, Map.of("1.3.6.1.2", ManagedObjectAccess.READ));

        // Files are appended after the base's, giving a.cfg twice; null directories keep the
        // base's /etc; addresses come only from here, since the base had null.
        AgentPolicyProfile derived = new AgentPolicyProfile(base, new String[]{"b.cfg", "a.cfg"}, null,
                new String[]{"127.0.0.1"}, Map.of("1.3.6.1.2", ManagedObjectAccess.READ_WRITE, "1.3.6.1.4", ManagedObjectAccess.READ));

        assertEquals(ManagedObjectAccess.READ, derived.getManagedObjectAccess());
        assertEquals(SecurityLevel.authNoPriv, derived.getMinSecurityLevel());
        assertEquals(List.of("a.cfg", "b.cfg", "a.cfg"), derived.getAllowedFiles());
        assertEquals(List.of("/etc"), derived.getAllowedDirectories());
        assertEquals(List.of("127.0.0.1"), derived.getAllowedAddresses());
        assertEquals(Map.of("1.3.6.1.2", ManagedObjectAccess.READ_WRITE, "1.3.6.1.4", ManagedObjectAccess.READ),
                derived.getAllowedObjects());
        // the base profile is not changed
        assertEquals(List.of("a.cfg"), base.getAllowedFiles());
        assertEquals(Map.of("1.3.6.1.2", ManagedObjectAccess.READ), base.getAllowedObjects());

        // Deriving from DEFAULT, whose map is null, yields just the given map; passing null as
        // well keeps the result null instead of an empty map.
        AgentPolicyProfile fromDefault = new AgentPolicyProfile(AgentPolicyProfile.DEFAULT, null, null, null,
                Map.of("1.3.6", ManagedObjectAccess.READ));
        assertEquals(Map.of("1.3.6", ManagedObjectAccess.READ), fromDefault.getAllowedObjects());
        assertNull(new AgentPolicyProfile(AgentPolicyProfile.DEFAULT, null, null, null, null).getAllowedObjects());
    }
}
