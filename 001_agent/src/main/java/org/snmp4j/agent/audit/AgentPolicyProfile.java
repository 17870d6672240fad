package org.snmp4j.agent.audit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.security.SecurityLevel;

/**
 * Generic agent policy profile that define access restrictions to, for example,
 * file system, MO tree, or network.
 */
public class AgentPolicyProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String[] DEFAULT_ALLOWED_FILES = { "snmp4j-agent.cfg",
                                                           "snmp4j-agent.bc" };

    /**
     * The only predefined profile holding DEFAULT_ALLOWED_FILES. It also passes a null object map,
     * so its getAllowedObjects() returns null, while LOCALHOST, SITE_LOCAL and CONFIDENTIAL get an
     * empty map.
     */
    public static final AgentPolicyProfile DEFAULT = new AgentPolicyProfile(
            ManagedObjectAccess.UNRESTRICTED, NetworkAccess.REMOTE_NETWORK_UNLIMITED,
            FileAccess.WORKING_DIRECTORY_READWRITE,
            SecurityLevel.noAuthNoPriv, DEFAULT_ALLOWED_FILES, null, null, null);

    public static final AgentPolicyProfile LOCALHOST = new AgentPolicyProfile(
            ManagedObjectAccess.UNRESTRICTED, NetworkAccess.LOOPBACK,
            FileAccess.WORKING_DIRECTORY_READWRITE,
            SecurityLevel.noAuthNoPriv);

    public static final AgentPolicyProfile SITE_LOCAL = new AgentPolicyProfile(
            ManagedObjectAccess.UNRESTRICTED, NetworkAccess.SITE_LOCAL_NETWORK,
            FileAccess.WORKING_DIRECTORY_READWRITE,
            SecurityLevel.noAuthNoPriv);

    public static final AgentPolicyProfile CONFIDENTIAL = new AgentPolicyProfile(
            ManagedObjectAccess.UNRESTRICTED, NetworkAccess.REMOTE_NETWORK_LIMITED,
            FileAccess.WORKING_DIRECTORY_READWRITE,
            SecurityLevel.authPriv);

    /**
     * This index defines the policy for managed object access.
     */
    public enum ManagedObjectAccess {
        /**
         * Allow requests for read-only managed object access (no SETs).
         */
        READ,
        /**
         * Allow requests for read-only and read-write access of managed objects.
         */
        READ_WRITE,
        /**
         * Allow requests for read-write access and for the creation of
         * managed objects.
         */
        READ_WRITE_CREATE,
        /**
         * Allow requests for read-only and read-write managed objects without
         * any restrictions based on OIDs.
         */
        UNRESTRICTED;
    }

    public enum NetworkAccess {
        /**
         * Allow connections via loopback interface only (127.0.0.x)
         */
        LOOPBACK,
        /**
         * Allow site local as well as loopback interface connections.
         */
        SITE_LOCAL_NETWORK,
        /**
         * Allow remote requests with restrictions.
         */
        REMOTE_NETWORK_LIMITED,
        /**
         * Allow remote requests from all addresses.
         */
        REMOTE_NETWORK_UNLIMITED
    }

    public enum FileAccess {
        /**
         * Deny any file access, except for the defaults defined in the
         * {@code allowedFiles} field.
         */
        NO_ACCESS,
        /**
         * Allow only read access to any file in the working directory
         * and all allowed files explicitly defined in the profile.
         */
        WORKING_DIRECTORY_READONLY,
        /**
         * Allow read access and file persistence (write) only for files
         * with an allowed file name in the working directory (and all allowed
         * files explicitly defined in the profile).
         */
        WORKING_DIRECTORY_READWRITE,
        /**
         * Allow file access only for all files in specific directories
         * and any files explicitly defined as allowed files.
         */
        LIMITED_DIRECTORY_ACCESS,
        /**
         * Allowed access to any file on the file system.
         */
        ALL_DIRECTORY_ACCESS;
    }

    public List<String> getAllowedFiles() {
        return allowedFiles;
    }

    private final ManagedObjectAccess managedObjectAccess;
    private final NetworkAccess networkAccess;
    private final FileAccess fileAccess;
    private final SecurityLevel minSecurityLevel;

    /**
     * Sized for the default file names, but every list starts empty; only the constructors fill
     * them.
     */
    private ArrayList<String> allowedFiles = new ArrayList<String>(DEFAULT_ALLOWED_FILES.length);
    private ArrayList<String> allowedDirectories = new ArrayList<String>();
    private ArrayList<String> allowedAddresses = new ArrayList<String>();
    private Map<String, ManagedObjectAccess> allowedObjects =
            new HashMap<String, ManagedObjectAccess>();

    /**
     * Leaves all lists and the object map empty. DEFAULT_ALLOWED_FILES is not added here, so a
     * profile built this way allows no extra files by name.
     */
    public AgentPolicyProfile(ManagedObjectAccess managedObjectAccess,
                              NetworkAccess networkAccess, FileAccess fileAccess,
                              SecurityLevel minSecurityLevel) {
        this.managedObjectAccess = managedObjectAccess;
        this.networkAccess = networkAccess;
        this.fileAccess = fileAccess;
        this.minSecurityLevel = minSecurityLevel;
    }

    public AgentPolicyProfile(ManagedObjectAccess managedObjectAccess,
                              NetworkAccess networkAccess, FileAccess fileAccess,
                              SecurityLevel minSecurityLevel, String[] allowedFiles,
                              String[] allowedDirectories,
                              String[] allowedAddresses,
                              Map<String, ManagedObjectAccess> allowedObjects) {
        this(managedObjectAccess, networkAccess, fileAccess, minSecurityLevel);
        // A null array leaves the matching list empty instead of failing.
        if (allowedFiles != null) {
            this.allowedFiles.addAll(Arrays.asList(allowedFiles));
        }
        if (allowedDirectories != null) {
            this.allowedDirectories.addAll(Arrays.asList(allowedDirectories));
        }
        if (allowedAddresses != null) {
            this.allowedAddresses.addAll(Arrays.asList(allowedAddresses));
        }
        // Stored as given. A null argument replaces the initial empty map with null, so readers of
        // getAllowedObjects() must handle null.
        this.allowedObjects = allowedObjects;
    }

    /**
     * Derives a profile from a base one. Access levels and the minimum security level are taken
     * over unchanged. The given arrays and map only add to the base's entries and never remove
     * any.
     */
    public AgentPolicyProfile(AgentPolicyProfile profile,
            String[] allowedFiles,
            String[] allowedDirectories,
            String[] allowedAddresses,
            Map<String, ManagedObjectAccess> allowedObjects) {
        this.managedObjectAccess = profile.managedObjectAccess;
        this.networkAccess = profile.networkAccess;
        this.fileAccess = profile.fileAccess;
        this.minSecurityLevel = profile.minSecurityLevel;
        // copies, so that the given profile is not modified
        this.allowedFiles = new ArrayList<String>(profile.allowedFiles);
        this.allowedDirectories = new ArrayList<String>(profile.allowedDirectories);
        this.allowedAddresses = new ArrayList<String>(profile.allowedAddresses);
        // A base profile with a null map keeps a null map here unless new object entries are given
        // below.
        this.allowedObjects = (profile.allowedObjects != null) ?
                new HashMap<String, ManagedObjectAccess>(profile.allowedObjects) : null;

        // Appended after the base entries. ArrayList keeps duplicates, so a name listed in both
        // appears twice.
        if (allowedFiles != null) {
            this.allowedFiles.addAll(Arrays.asList(allowedFiles));
        }
        if (allowedDirectories != null) {
            this.allowedDirectories.addAll(Arrays.asList(allowedDirectories));
        }
        if (allowedAddresses != null) {
            this.allowedAddresses.addAll(Arrays.asList(allowedAddresses));
        }
        // For a key present in both maps, the given access level overrides the base profile's.
        if (allowedObjects != null) {
            if (this.allowedObjects == null) {
                this.allowedObjects = new HashMap<String, ManagedObjectAccess>();
            }
            this.allowedObjects.putAll(allowedObjects);
        }

    }

    public ManagedObjectAccess getManagedObjectAccess() {
        return managedObjectAccess;
    }

    public NetworkAccess getNetworkAccess() {
        return networkAccess;
    }

    public FileAccess getFileAccess() {
        return fileAccess;
    }

    public SecurityLevel getMinSecurityLevel() {
        return minSecurityLevel;
    }

    public List<String> getAllowedDirectories() {
        return allowedDirectories;
    }

    /**
     * Read-only view of the live list.
     */
    public List<String> getAllowedAddresses() {
        return Collections.unmodifiableList(allowedAddresses);
    }

    public Map<String, ManagedObjectAccess> getAllowedObjects() {
        return allowedObjects;
    }
}
