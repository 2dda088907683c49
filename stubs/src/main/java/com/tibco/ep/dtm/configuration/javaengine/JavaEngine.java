// Stand-in for the host runtime's type, written from this project's calls: the engine
// configuration and its system properties.
package com.tibco.ep.dtm.configuration.javaengine;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.switchconfig.Config;
import com.kabira.platform.switchconfig.Version;
import com.tibco.ep.dtm.configuration.hocon.parser.EngineAffinityConfiguration;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JavaEngine extends EngineAffinityConfiguration {
    Map<String> systemProperties;

    public java.util.Map<String, String> getEngineSystemProperties() {
        java.util.Map<String, String> properties = new HashMap<>();
        if (systemProperties != null) {
            systemProperties.forEach((name, value) -> properties.put(name, (String) value));
        }
        return properties;
    }

    /**
     * Appends the engine configurations of the Active versions associated with the current
     * engine: those without an engine list first, then those naming it, each in extent order.
     */
    public static void getOrderedAffinityWithCurrentEngine(Version deactivating, Version activating,
                                                           List<JavaEngine> result) {
        List<JavaEngine> named = new ArrayList<>();
        for (Version version : ManagedObject.extent(Version.class)) {
            if (version.state != Version.State.Active) {
                continue;
            }
            for (Config config : version.getConfigs()) {
                if (config instanceof JavaEngine) {
                    JavaEngine engine = (JavaEngine) config;
                    if (engine.associatedWithEngines == null) {
                        result.add(engine);
                    } else if (engine.isAssociatedWithEngine(null, version.groupId, version.groupKindId,
                            version.versionId)) {
                        named.add(engine);
                    }
                }
            }
        }
        result.addAll(named);
    }
}
