package com.tibco.ep.streambase.configuration.sbengine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * This class represents all the deployment objects for a StreamBase engine. It contains an individual setting for each
 * field within the StreamBaseEngine definition and an object representation for each Named Configuration Object
 * contained in the engine.
 * 
 */

@SuppressWarnings("javadoc")
public class SBDeployObjects {
	/**
	 * The name given configuration files for default container
	 */
	final static String DEFAULT_CONTAINER_NAME = "default";
	/**
	 * Null means no deploy target was given, which lets generation fall back to the class path
	 * scan.
	 */
	private String deployModuleName;
	/**
	 * The setter maps null back to "default", so the getter never returns null.
	 */
	private String deployContainerName = DEFAULT_CONTAINER_NAME;
	/**
	 * Null leaves each container's own suspend flag in effect; a value overrides all of them.
	 */
	private Boolean suspendContainers;
	private Collection<EventFlowDeployment> eventFlowDeployments = Collections.emptyList();
	private Collection<ParameterSettingsGroup> parameterSettingsGroups = Collections.emptyList();

	public void setDeployModuleName(String deployModuleName) {
		this.deployModuleName = deployModuleName;
	}

	public String getDeployModuleName() {
		return deployModuleName;
	}

	public void setDeployContainerName(String deployContainerName) {
		this.deployContainerName = deployContainerName == null ? DEFAULT_CONTAINER_NAME : deployContainerName;
	}

	public String getDeployContainerName() {
		return deployContainerName;
	}

	public void setSuspendContainers(Boolean suspendContainers) {
		this.suspendContainers = suspendContainers;
	}

	public Boolean isSuspendContainers() {
		return suspendContainers;
	}

	public void setEventFlowDeployments(Collection<EventFlowDeployment> eventFlowDeployments) {
		// The setter copies the collection and maps null to empty; the getter returns a read-only
		// view, so callers cannot change the stored deployments.
		this.eventFlowDeployments = eventFlowDeployments == null ? Collections.emptyList() : 
				new ArrayList<EventFlowDeployment>(eventFlowDeployments);
	}

	public Collection<EventFlowDeployment> getEventFlowDeployments() {
		return Collections.unmodifiableCollection(this.eventFlowDeployments);
	}


	public void setParameterSettingsGroups(Collection<ParameterSettingsGroup> parameterSettingsGroups) {
		this.parameterSettingsGroups = parameterSettingsGroups == null ? Collections.emptyList() : 
			new ArrayList<ParameterSettingsGroup>(parameterSettingsGroups);
	}

	public Collection<ParameterSettingsGroup> getParameterSettingsGroups() {
		return Collections.unmodifiableCollection(this.parameterSettingsGroups);
	}

}
