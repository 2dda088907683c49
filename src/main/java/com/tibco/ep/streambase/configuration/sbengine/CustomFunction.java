/*
 * Holds one custom function's declaration and keeps CustomFunctionRegistry in step with its
 * lifecycle. Validation on activate or replace only checks that no other configuration already
 * owns the function name. onActivate then registers this object under the name, onReplace repoints
 * the existing entry at the new object, and onDeactivate removes it. Unlike Container, the
 * registry key here is the function name alone.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.hocon.parser.ConfigurationObjectReferences;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

import java.text.MessageFormat;

@SuppressWarnings("unused")
public class CustomFunction extends Configuration implements ValidateableNamedConfig {

	public enum FunctionType {
		AGGREGATE("aggregate"),
		SIMPLE("simple");

		private final String value;
		
		FunctionType(String pValue) {
	        value = pValue;
	    }

	    public String getValue() {
	        return value;
	    }
	}
	/**
	 * By default a function is SIMPLE, not varargs, and does not use autoArguments.
	 */
	FunctionType type = FunctionType.SIMPLE;
	boolean isVarargs = false;
	ArgumentType[] argumentTypes;
	ArgumentType returnType;
	String methodName;
	String className;
	boolean autoArguments = false;
	
	@Override
	public void runtimeValidateActivate(final String funcName, 
										final ValidationContext validationContext, 
										final DTMConfigDesc activating) 
											throws ConfigurationException {

		BasicUtils.assertNotNull("funcName", funcName);
		BasicUtils.assertNotNull("validationContext", validationContext);
		BasicUtils.assertNotNull("activating", activating);

		commonRuntimeValidate(funcName, activating);
	}

	@Override
	public void runtimeValidateReplace(final String funcName, 
										final Configuration prevFunction, 
										final ValidationContext validationContext, 
										final DTMConfigDesc deactivating,
										final DTMConfigDesc activating) throws ConfigurationException {

		BasicUtils.assertNotNull("funcName", funcName);
		BasicUtils.assertNotNull("prevFunction", prevFunction);
		BasicUtils.assertNotNull("validationContext", validationContext);
		BasicUtils.assertNotNull("deactivating", deactivating);
		BasicUtils.assertNotNull("activating", activating);
		
		commonRuntimeValidate(funcName, activating);
	}
	
	/**
	 * The ownership check has a single error, so the buffer holds at most one message before
	 * throwIfErrors. Same-name activation by the configuration that already owns the entry,
	 * matched on both name and type, passes.
	 */
	protected void commonRuntimeValidate(final String funcName, 
										 final DTMConfigDesc activating) throws ConfigurationException {
		
		StringBuilder errorBuffer = new StringBuilder();

		ConfigurationObjectReferences ref = CustomFunctionRegistry.getInstance().getReferenceable(funcName);
		if (ref != null) {
			if (!activating.getName().equals(ref.getOwningConfigName()) || !activating.getType().equals(ref.getOwningConfigType())) {
				errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.CUSTOM_FUNCTION_ALREADY_EXISTS, funcName, ref.getOwningConfigDesc()));
				errorBuffer.append(", ");
			}
		}
		
		ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
	}
	
	@Override
	public void runtimeValidateDeactivate(final String funcName,
				final ValidationContext validationContext, final DTMConfigDesc deactivating)
				throws ConfigurationException {
		
	}

	@Override
	public void onActivate(final String funcName,
			               final DTMConfigDesc activated) {
		
		BasicUtils.assertNotNull("funcName", funcName);
		BasicUtils.assertNotNull("activated", activated);
		
		// Registering here is what lets later validations see this name as taken.
		CustomFunctionRegistry.getInstance().createReferenceable(funcName, this);
	}

	@Override
	public void onReplace(final String funcName,
			final Configuration prevFunction, final DTMConfigDesc deactivated,
			final DTMConfigDesc activated) {
		
		BasicUtils.assertNotNull("funcName", funcName);
		BasicUtils.assertNotNull("prevFunction", prevFunction);
		BasicUtils.assertNotNull("deactivated", deactivated);
		BasicUtils.assertNotNull("activated", activated);
		
		// The entry from onActivate stays in place and only its objectContents is switched to this
		// new object.
		ConfigurationObjectReferences ref = CustomFunctionRegistry.getInstance().getReferenceable(funcName);
		assert(ref != null);
		ref.objectContents = this;
	}

	@Override
	public void onDeactivate(final String funcName,
			final DTMConfigDesc deactivated) {
		BasicUtils.assertNotNull("funcName", funcName);
		BasicUtils.assertNotNull("deactivated", deactivated);

		// Removing the entry frees the function name for any configuration.
		CustomFunctionRegistry.getInstance().deleteReferenceable(funcName);
	}
	
}
