// Stand-in for the host runtime's type, written from this project's calls: a component the host
// finds at engine start, which hands the host its configuration notifier.
package com.tibco.ep.dtm.configuration.javaengine;

import java.util.Map;

public abstract class JavaEngineComponentNotifier {
    public JavaEngineComponentNotifier() {
    }

    protected abstract void createConfigurationNotifier();

    protected abstract JavaEngineConfigurationNotifier getConfigurationNotifier();

    /**
     * Called by the host at engine start: registers the notifier in the host's map, by its type.
     */
    public void start(Map<String, JavaEngineConfigurationNotifier> notifiersByType) {
        createConfigurationNotifier();
        JavaEngineConfigurationNotifier notifier = getConfigurationNotifier();
        notifiersByType.put(notifier.getTypeName(), notifier);
    }
}
