// Stand-in for the host runtime's type, written from this project's calls: a configuration that
// may name the engines it is for.
package com.tibco.ep.dtm.configuration.hocon.parser;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.kabira.platform.switchconfig.Version;

import java.util.Arrays;

public class EngineAffinityConfiguration extends Configuration {
    /**
     * The engines this configuration is for; absent means every engine.
     */
    protected String[] associatedWithEngines;

    /**
     * A null engine name means the current engine.
     */
    public boolean isAssociatedWithEngine(String engineName, String groupId, String groupKindId, String versionId) {
        if (associatedWithEngines == null) {
            return true;
        }
        String name = engineName != null ? engineName : System.getProperty("com.kabira.platform.engine.name");
        return Arrays.asList(associatedWithEngines).contains(name);
    }

    public static void checkEngineCardinality(Class<?> configClass, String engineName, int max,
                                              Version deactivating, Version activating) throws ConfigurationException {
        checkActiveCount(configClass, max, " for engine " + engineName,
                config -> !(config instanceof EngineAffinityConfiguration)
                        || ((EngineAffinityConfiguration) config).isAssociatedWithEngine(engineName, null, null, null));
    }
}
