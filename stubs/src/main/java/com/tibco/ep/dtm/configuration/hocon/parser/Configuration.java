// Stand-in for the host runtime's type, written from this project's calls: the base of every
// object built from a configuration file.
package com.tibco.ep.dtm.configuration.hocon.parser;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.switchconfig.Config;
import com.kabira.platform.switchconfig.ConfigurationException;
import com.kabira.platform.switchconfig.Version;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.Predicate;

public class Configuration implements Config {
    /**
     * A field that a configuration file must give.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Mandatory {
    }

    public String groupId;
    public String versionId;
    private String configurationType;

    public String getType() {
        return configurationType;
    }

    /**
     * Set by the host on every object it builds for a version.
     */
    public void setType(String configurationType) {
        this.configurationType = configurationType;
    }

    /**
     * Refuses when more than max instances of the class stand in Active versions.
     */
    public static void checkCardinality(Class<?> configClass, int max, Version deactivating, Version activating)
            throws ConfigurationException {
        checkActiveCount(configClass, max, "", config -> true);
    }

    static void checkActiveCount(Class<?> configClass, int max, String where, Predicate<Object> counts)
            throws ConfigurationException {
        int count = 0;
        for (Version version : ManagedObject.extent(Version.class)) {
            if (version.state == Version.State.Active) {
                for (Config config : version.getConfigs()) {
                    if (configClass.isInstance(config) && counts.test(config)) {
                        count++;
                    }
                }
            }
        }
        if (count > max) {
            throw new ConfigurationException(String.format("%d active %s configurations%s, at most %d allowed",
                    count, configClass.getSimpleName(), where, max));
        }
    }
}
