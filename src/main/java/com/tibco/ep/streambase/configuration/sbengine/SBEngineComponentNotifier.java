package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.javaengine.JavaEngineComponentNotifier;

/**
 * This class provides a java engine component notifier for generating StreamBase engine related configuration files.  
 */
public class SBEngineComponentNotifier extends JavaEngineComponentNotifier {

	private StreamBaseEngineConfigurationNotifier streamBaseEngineConfigurationNotifier;
	
	/**
	 * Until this runs, getConfigurationNotifier returns null.
	 */
	protected void createConfigurationNotifier() {
		this.streamBaseEngineConfigurationNotifier = new StreamBaseEngineConfigurationNotifier();
	}

	@Override
	protected StreamBaseEngineConfigurationNotifier getConfigurationNotifier() {
		return this.streamBaseEngineConfigurationNotifier;
	}

}
