/*
 * Holds one engine container's settings and carries them through the configuration lifecycle. The
 * runtimeValidate methods check a proposed activation or replacement, and onActivate, onReplace
 * and onDeactivate then apply it. Each phase forwards to the optional container and module
 * ParameterSettings and to the extension point map. Child settings are named from the container
 * name, so every phase refers to them the same way. ContainerNameRegistry is the shared state:
 * onActivate registers the container under the engine and container name, validation reads that
 * entry to reject a name held by another configuration, onReplace updates it, and onDeactivate
 * removes it.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.hocon.parser.ConfigurationObjectReferences;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

import java.text.MessageFormat;

public class Container extends Configuration implements ValidateableNamedConfig {
	
	/**
	 * File suffixes recognised by convertToResourceNames; a module reference carrying neither
	 * suffix is looked up under both, with .sbapp first.
	 */
	static final String SBAPP_FILE_TYPE = ".sbapp";
	static final String SSQL_FILE_TYPE = ".ssql";
	
	public enum StartupBehavior {
		DISABLED("DISABLED"),
		DROP_TUPLES("DROP_TUPLES"),
		ENABLED("ENABLED");
		
		private final String value;
		
		StartupBehavior(String pValue) {
	        value = pValue;
	    }

	    public String getValue() {
	        return value;
	    }
	}

	String moduleName;
	ParameterSettings containerParameterSettings;
	ParameterSettings moduleParameterSettings;
	/**
	 * Entries may be null; commonRuntimeValidate skips them but still counts them when numbering
	 * errors.
	 */
	Trace[] trace;
	Map<ExtensionPoint> extensionPoints;
	/**
	 * Both queue behaviours default to ENABLED, and suspend defaults to false, when the
	 * configuration leaves them out.
	 */
	StartupBehavior dequeue = StartupBehavior.ENABLED;
	StartupBehavior enqueue = StartupBehavior.ENABLED;
	boolean suspend = false;
	
	// Deprecated
	@Deprecated Map<String> moduleParameters;
	
	@Override
	@SuppressWarnings("deprecation")
	public void runtimeValidateActivate(final String containerName, 
										final ValidationContext validationContext, 
										final DTMConfigDesc activating) 
											throws ConfigurationException {
		BasicUtils.assertNotNull("containerName", containerName);
		BasicUtils.assertNotNull("validationContext", validationContext);
		BasicUtils.assertNotNull("activating", activating);

		// Errors from each child are gathered here, each followed by ", ", instead of stopping at
		// the first one, so the single throwIfErrors call at the end sees every problem found.
		StringBuilder errorBuffer = new StringBuilder();
		if (containerParameterSettings != null) {
			try {
				containerParameterSettings.runtimeValidateActivate(makeAnonymousContainerParameterSettingsName(containerName),
					 											   validationContext, activating);
			} 
			catch (ConfigurationException e) {
				errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.CONTAINER_CONTAINER_PARAMETER_VALIDATION_ERROR,
						e.getMessage()));
				errorBuffer.append(", ");
			}
		}

		if (moduleParameterSettings != null) {
			try {
				moduleParameterSettings.runtimeValidateActivate(makeAnonymousModuleParameterSettingsName(containerName),
					 											validationContext, activating);
			} 
			catch (ConfigurationException e) {
				errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.CONTAINER_MODULE_PARAMETER_VALIDATION_ERROR,
						e.getMessage()));
				errorBuffer.append(", ");
			}
		}

		// Extension point names are prefixed with the container name and a dot, so container "c1"
		// validates its points under "c1.".
		ValidateableNamedConfigMapUtils.runtimeValidateActivate(
				extensionPoints, containerName + ".", validationContext, activating, errorBuffer);

		// The ownership, trace and parameter checks run last and add to the same buffer.
		commonRuntimeValidate(containerName, activating, errorBuffer);
		ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void runtimeValidateReplace(final String containerName, 
									   final Configuration prev, 
									   final ValidationContext validationContext, 
									   final DTMConfigDesc deactivating, 
									   final DTMConfigDesc activating) 
											throws ConfigurationException {
		BasicUtils.assertNotNull("containerName", containerName);
		BasicUtils.assertNotNull("prev", prev);
		BasicUtils.assertNotNull("validationContext", validationContext);
		BasicUtils.assertNotNull("activating", activating);
		BasicUtils.assertNotNull("deactivating", deactivating);

		StringBuilder errorBuffer = new StringBuilder();
		Container prevContainer = (Container)prev;
		
		// Each settings slot takes one of three paths: present in old and new means replace, only
		// in new means activate, and only in old means deactivate against the deactivating
		// descriptor; if it is absent from both, nothing is checked.
		try {
			if ((prevContainer.containerParameterSettings != null) && (containerParameterSettings != null)) {
				containerParameterSettings.runtimeValidateReplace(makeAnonymousContainerParameterSettingsName(containerName), 
																  prevContainer.containerParameterSettings, validationContext, 
																  deactivating, activating);
			}
			else if (containerParameterSettings != null) {
				containerParameterSettings.runtimeValidateActivate(makeAnonymousContainerParameterSettingsName(containerName), 
						   										   validationContext, activating);
			}
			else if (prevContainer.containerParameterSettings != null) {
				prevContainer.containerParameterSettings.runtimeValidateDeactivate(makeAnonymousContainerParameterSettingsName(containerName), 
						   																		   validationContext, deactivating); 
			}
		} 
		catch (ConfigurationException e) {
			errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.CONTAINER_CONTAINER_PARAMETER_VALIDATION_ERROR,
					e.getMessage()));
			errorBuffer.append(", ");
		}
		
		// Module parameter settings follow the same three-way choice, with failures reported under
		// their own message.
		try {
			if ((prevContainer.moduleParameterSettings != null) && (moduleParameterSettings != null)) {
				moduleParameterSettings.runtimeValidateReplace(makeAnonymousModuleParameterSettingsName(containerName), prevContainer.moduleParameterSettings, validationContext, deactivating, activating);
			}
			else if (moduleParameterSettings != null) {
				moduleParameterSettings.runtimeValidateActivate(makeAnonymousModuleParameterSettingsName(containerName), 
																validationContext, activating);
			}
			else if (prevContainer.moduleParameterSettings != null) {
				prevContainer.moduleParameterSettings.runtimeValidateDeactivate(makeAnonymousModuleParameterSettingsName(containerName), 
						   																		   validationContext, deactivating); 
			}
		} catch (ConfigurationException e) {
			errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.CONTAINER_MODULE_PARAMETER_VALIDATION_ERROR,
					e.getMessage()));
			errorBuffer.append(", ");
		}
		
		ValidateableNamedConfigMapUtils.runtimeValidateReplace(
				prevContainer.extensionPoints, extensionPoints, 
				containerName + ".", validationContext, 
				deactivating, activating, errorBuffer);
		commonRuntimeValidate(containerName, activating, errorBuffer);

		ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
	}

	@Override
	public void runtimeValidateDeactivate(final String containerName, final ValidationContext validationContext, final DTMConfigDesc deactivating) throws ConfigurationException {
		
	}

	@SuppressWarnings({ "deprecation" })
	private void commonRuntimeValidate(final String containerName, final DTMConfigDesc activating, final StringBuilder errorBuffer) {
		
		// A registry entry for this engine and container name is a conflict only when its owning
		// configuration differs in name or type from the one activating, so the same configuration
		// reactivating or replacing itself passes.
		ConfigurationObjectReferences ref = ContainerNameRegistry.getInstance().getReferenceable(getEngineName(),containerName);
		if (ref != null) {
			if (!activating.getName().equals(ref.getOwningConfigName()) || !activating.getType().equals(ref.getOwningConfigType())) {
				errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.CONTAINER_ALREADY_EXISTS, containerName, ref.getOwningConfigDesc()));
				errorBuffer.append(", ");
			}
		}
		
		assert(this.moduleName != null);

		// Validate trace statements
		if (this.trace != null) {
			// n counts from 1 and is incremented before the null check, so an error from the third
			// entry reports 3 even if an earlier entry was null.
			int n = 0;
			for (Trace trace : this.trace) {
				n++;
				if (trace != null) {
					try {
						trace.runtimeValidate();
					} catch (ConfigurationException e) {
						errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.CONTAINER_TRACE_VALIDATION_ERROR, n, e.getMessage()));
						errorBuffer.append(", ");
					}
				}
			}
		}
		
		// The deprecated moduleParameters map is still checked by the shared ParameterSettings
		// rule.
		ParameterSettings.validateParameters(this.moduleParameters, errorBuffer);
	}

	/**
	 * Returns as soon as the class loader finds any candidate resource; otherwise it throws with
	 * the engine name, the module name and every quoted candidate, for example
	 * "com/test/MyApp.sbapp", "com/test/MyApp.ssql".
	 */
	static void validateModuleReference(final String moduleName,
										final ClassLoader classLoader) throws ConfigurationException {
		BasicUtils.assertNotNull("moduleName", moduleName);
		BasicUtils.assertNotNull("classLoader", classLoader);

		String[] resourceNames = convertToResourceNames(moduleName);
		
		for (String resourceName : resourceNames) {
			if (classLoader.getResource(resourceName) != null) {
				return;
			}
		}
		
		// The candidate array always has one or two entries, so this text always ends in ", " and
		// trimming two characters stays in range.
		StringBuilder sb = new StringBuilder();
		for (String resourceName : resourceNames) {
			sb.append('"');
			sb.append(resourceName);
			sb.append("\", ");
		}
		// Get rid of trailing comma and space
		sb.setLength(sb.length() - 2);
		
		throw new ConfigurationException(MessageFormat.format(SBEngineMessageBundle.CONTAINER_NO_SUCH_MODULE, 
				getEngineName(), moduleName, sb.toString()));
	}

	/**
	 * Converts a possible module name, such as "com.test.MyApp" and converts it to a possible
	 * JAR resource name, such as "com/test/MyApp.sbapp"
	 * 
	 * @param moduleReference A reference to a module.
	 * @return An array of resource names to try, highest priority first
	 */
	private static String[] convertToResourceNames(final String moduleReference) {
		String stem;
		String suffix;

		final int len = moduleReference.length();

		// An explicit suffix is kept and only that file is tried, so "com.test.MyApp.ssql" yields
		// just "com/test/MyApp.ssql".
		if (moduleReference.endsWith(SBAPP_FILE_TYPE)) {
			stem = moduleReference.substring(0, len - SBAPP_FILE_TYPE.length());
			suffix = SBAPP_FILE_TYPE;
		} else if (moduleReference.endsWith(SSQL_FILE_TYPE)) {
			stem = moduleReference.substring(0, len - SSQL_FILE_TYPE.length());
			suffix = SSQL_FILE_TYPE;
		} else {
			stem = moduleReference;
			suffix = null;
		}

		// Change all '.' to '/'
		String fixed = stem.replaceAll("\\.", "/");

		if (suffix == null) {
			return new String[] { fixed + SBAPP_FILE_TYPE, fixed + SSQL_FILE_TYPE };
		} else {
			return new String[] { fixed + suffix };
		}
	}

	@Override
	@SuppressWarnings({ "deprecation"})
	public void onActivate(final String containerName, final DTMConfigDesc activated) {

		// Child settings and extension points are activated first, and the container is registered
		// only after everything beneath it.
		BasicUtils.assertNotNull("containerName", containerName);
		BasicUtils.assertNotNull("activated", activated);

		if (containerParameterSettings != null) {
			containerParameterSettings.onActivate(makeAnonymousContainerParameterSettingsName(containerName), activated);
		}
		if (moduleParameterSettings != null) {
			moduleParameterSettings.onActivate(makeAnonymousModuleParameterSettingsName(containerName), activated);
		}
		ValidateableNamedConfigMapUtils.onActivate(extensionPoints, containerName + ".", activated);
		// Once registered, later validations under this engine see the name as owned by the
		// activated configuration.
		ContainerNameRegistry.getInstance().createReferenceable(getEngineName(), containerName, this);
	}

	@Override
	@SuppressWarnings({ "deprecation" })
	public void onReplace(	final String containerName, 
							final Configuration prev, 
							final DTMConfigDesc deactivated, 
							final DTMConfigDesc activated) {
		
		BasicUtils.assertNotNull("containerName", containerName);
		BasicUtils.assertNotNull("prev", prev);
		BasicUtils.assertNotNull("deactivated", deactivated);
		BasicUtils.assertNotNull("activated", activated);

		Container prevContainer = (Container)prev;
		// This is the same three-way choice as runtimeValidateReplace: replace both, activate the
		// new only, or deactivate the old only.
		if ((prevContainer.containerParameterSettings != null) && (containerParameterSettings != null)) {
			containerParameterSettings.onReplace(makeAnonymousContainerParameterSettingsName(containerName), 
												 prevContainer.containerParameterSettings, deactivated, activated);
		}
		else if (containerParameterSettings != null) {
			containerParameterSettings.onActivate(makeAnonymousContainerParameterSettingsName(containerName), activated);
		}
		else if (prevContainer.containerParameterSettings != null) {
			prevContainer.containerParameterSettings.onDeactivate(makeAnonymousContainerParameterSettingsName(containerName), deactivated);
		}
		
		if ((prevContainer.moduleParameterSettings != null) && (moduleParameterSettings != null)) {
			moduleParameterSettings.onReplace(makeAnonymousModuleParameterSettingsName(containerName), prevContainer.moduleParameterSettings, deactivated, activated);
		}
		else if (moduleParameterSettings != null) {
			moduleParameterSettings.onActivate(makeAnonymousModuleParameterSettingsName(containerName), activated);
		}
		else if (prevContainer.moduleParameterSettings != null) {
			prevContainer.moduleParameterSettings.onDeactivate(makeAnonymousModuleParameterSettingsName(containerName), deactivated);
		}

		ValidateableNamedConfigMapUtils.onReplace(prevContainer.extensionPoints, extensionPoints, containerName + ".", deactivated, activated);
		// The entry created by onActivate is reused and only its objectContents is pointed at this
		// new Container.
		ConfigurationObjectReferences ref = ContainerNameRegistry.getInstance().getReferenceable(getEngineName(), containerName);
		assert(ref != null);
		ref.objectContents = this;
	}

	@Override
	@SuppressWarnings({ "deprecation" })
	public void onDeactivate(final String containerName, final DTMConfigDesc deactivated) {

		BasicUtils.assertNotNull("containerName", containerName);
		BasicUtils.assertNotNull("deactivated", deactivated);

		// Teardown mirrors onActivate and ends by deleting the registry entry, which frees the
		// name for another configuration.
		if (containerParameterSettings != null) {
			containerParameterSettings.onDeactivate(makeAnonymousContainerParameterSettingsName(containerName), deactivated);
		}
		if (moduleParameterSettings != null) {
			moduleParameterSettings.onDeactivate(makeAnonymousModuleParameterSettingsName(containerName), deactivated);
		}
		
		ValidateableNamedConfigMapUtils.onDeactivate(extensionPoints, containerName + ".", deactivated);
		ContainerNameRegistry.getInstance().deleteReferenceable(getEngineName(), containerName);
	}

	/**
	 * The same container name always yields the same settings name, which lets replace and
	 * deactivate address what activate set up.
	 */
	private String makeAnonymousContainerParameterSettingsName(final String containerName) {
		return MessageFormat.format(SBEngineMessageBundle.CONTAINER_ANONYMOUS_CONTAINER_PARAMETER_SETTINGS_NAME, containerName);
	}

	private String makeAnonymousModuleParameterSettingsName(final String containerName) {
		return MessageFormat.format(SBEngineMessageBundle.CONTAINER_ANONYMOUS_MODULE_PARAMETER_SETTINGS_NAME, containerName);
	}
	
	/**
	 * Reads the engine name from a system property, falling back to CONTAINER_NONE; it forms the
	 * first half of every registry key and appears in the missing-module message.
	 */
	static String getEngineName() {
		return System.getProperty("com.kabira.platform.engine.name", SBEngineMessageBundle.CONTAINER_NONE);
	}

}
