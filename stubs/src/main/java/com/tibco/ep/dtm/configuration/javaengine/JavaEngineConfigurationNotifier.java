// Stand-in for the host runtime's type, written from this project's calls: the notifier the host
// calls to audit and apply the versions of one configuration type. It checks nothing of its own.
package com.tibco.ep.dtm.configuration.javaengine;

import com.kabira.platform.switchconfig.Config;
import com.kabira.platform.switchconfig.ConfigurationException;
import com.kabira.platform.switchconfig.Version;

public class JavaEngineConfigurationNotifier {
    private final String typeName;

    public JavaEngineConfigurationNotifier(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void auditActivate(Version version) throws ConfigurationException {
    }

    public void auditReplace(Version deactivating, Version activating) throws ConfigurationException {
    }

    public void auditDeactivate(Version version) throws ConfigurationException {
    }

    public void activated(Version version) {
    }

    public void replaced(Version deactivated, Version activated) {
    }

    public void deactivated(Version version) {
    }

    /**
     * The root object of that class in the version, or null.
     */
    protected <T> T getInstanceFromVersion(Version version, Class<T> configClass) {
        for (Config config : version.getConfigs()) {
            if (configClass.isInstance(config)) {
                return configClass.cast(config);
            }
        }
        return null;
    }
}
