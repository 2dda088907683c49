/*
 * Keeps one process-wide registry of active Container configurations, keyed by engine name and
 * container name joined with a dot. Container registers itself on activation, reads the entry
 * during validation to detect a name owned by another configuration, and deletes it on
 * deactivation. Each public method checks its arguments, builds the key and delegates to the same
 * keyed call in the base registry.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.parser.ConfigurationObjectReferenceRegistry;
import com.tibco.ep.dtm.configuration.hocon.parser.ConfigurationObjectReferences;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

/**
 * SBEngine's registry for containers.
 */
final class ContainerNameRegistry extends ConfigurationObjectReferenceRegistry
{
	/**
	 * Created eagerly when the class loads, so every caller shares one registry.
	 */
	private static final ContainerNameRegistry INSTANCE = new ContainerNameRegistry();

	public static ContainerNameRegistry getInstance()
	{
		return INSTANCE;
	}

	private ContainerNameRegistry()
	{
		// Passes Container.class to the base registry.
		super(Container.class);
	}

	/**
	 * Registers a new Container configuration.
	 * @param engineName The engine name.
	 * @param containerName The container name.
	 * @param container The container descriptor.
	 */
	public void createReferenceable(final String engineName, final String containerName, final Container container)
	{
		BasicUtils.assertNotNull("engineName", engineName);
		BasicUtils.assertNotNull("containerName", containerName);
		BasicUtils.assertNotNull("container", container);
		super.createReferenceable(makeKey(engineName, containerName), container);
	}
	
	/**
	 * Removes a Container configuration.
	 * @param engineName The engine name.
	 * @param containerName The container to remove.
	 */
	public void deleteReferenceable(final String engineName, final String containerName)
	{
		BasicUtils.assertNotNull("engineName", engineName);
		BasicUtils.assertNotNull("containerName", containerName);
		super.deleteReferenceable(makeKey(engineName, containerName));
	}

	/**
	 * Returns bookkeeping information about the container registered under
	 * the specified engine and container name, or null if none.
	 * @param engineName The engine name.
	 * @param containerName Container name.
	 * @return The bookkeeping object, or null.
	 */
	public ConfigurationObjectReferences getReferenceable(final String engineName, final String containerName)
	{
		BasicUtils.assertNotNull("engineName", engineName);
		BasicUtils.assertNotNull("containerName", containerName);
		return getReferenceable(makeKey(engineName, containerName));
	}
	/**
	 * For example, engine "A" and container "default" give the key "A.default".
	 */
	static String makeKey(String engineName, String containerName)
	{
		return String.format("%s.%s", engineName, containerName);
	}
}
