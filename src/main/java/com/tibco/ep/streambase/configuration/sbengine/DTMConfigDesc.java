/*
 * Snapshot of a configuration Version's group id, kind and version id, taken once at construction
 * and read through getters.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.Version;

/**
 * One configuration version as the plug-in sees it: its name, type and version.
 */
public class DTMConfigDesc
{
    private final String name;
    private final String type;
    private final String version;

    /**
     * Copies the three string references, so later reassignment of the Version's fields does not
     * change this descriptor.
     */
    public DTMConfigDesc(Version version)
    {
        this.name = version.groupId;
        this.type = version.groupKindId;
        this.version = version.versionId;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getVersion()
    {
        return version;
    }
}
