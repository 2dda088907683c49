// Stand-in for the host runtime's type, written from this project's calls: one loaded
// configuration file, its name, type, version, state and root configuration objects.
package com.kabira.platform.switchconfig;

import com.kabira.platform.ManagedObject;

import java.util.List;

public class Version extends ManagedObject {
    public enum State {
        Active,
        Inactive
    }

    public final String groupId;
    public final String groupKindId;
    public final String versionId;
    public State state = State.Inactive;
    private final List<Config> configs;

    public Version(String groupId, String groupKindId, String versionId, List<Config> configs) {
        this.groupId = groupId;
        this.groupKindId = groupKindId;
        this.versionId = versionId;
        this.configs = List.copyOf(configs);
    }

    public List<Config> getConfigs() {
        return configs;
    }
}
