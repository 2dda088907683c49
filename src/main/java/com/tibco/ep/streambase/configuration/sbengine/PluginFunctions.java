/*
 * A deprecated container of PluginFunction entries held in the java map. It forwards validation
 * and lifecycle events to ValidateableNamedConfigMapUtils, always with null as the second map
 * argument. Before either validation path forwards, checkNameCollisions adds one message to the
 * caller's error buffer for each function whose alias is already a custom function in the
 * validation context or repeats an earlier alias in this map. The caller supplies the
 * StringBuilder and reads the collected errors afterwards. The activate, replace and deactivate
 * methods only null-check their descriptors and delegate.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * Deprecated container of Java plugin functions.
 */
@Deprecated
final class PluginFunctions extends Configuration
{
	/**
	 * Appended after each collision message, so the buffer ends with a separator whenever it is
	 * not empty.
	 */
	private static final String ERROR_SEPARATOR = ", ";

	/**
	 * Functions keyed by their configured name; may be null, in which case checkNameCollisions
	 * does nothing.
	 */
	Map<PluginFunction> java;

    void runtimeValidateActivate(ValidationContext validationContext,
    							 DTMConfigDesc     activating,
                                 StringBuilder     errorBuffer)
    {
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("activating", activating);
        BasicUtils.assertNotNull("errorBuffer", errorBuffer);

        // Runs before per-function validation so that alias collisions and per-function errors
        // collect in the same buffer.
        checkNameCollisions(validationContext, activating, errorBuffer);

        ValidateableNamedConfigMapUtils.runtimeValidateActivate(java,
                                                                null,
                                                                validationContext,
                                                                activating,
                                                                errorBuffer);
    }

    /**
     * prevFunctions may be null and is the only argument not checked.
     */
    public void runtimeValidateReplace(PluginFunctions     prevFunctions,
    		                           ValidationContext   validationContext,
                                       DTMConfigDesc       deactivating,
                                       DTMConfigDesc       activating,
                                       StringBuilder       errorBuffer)
    {
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("deactivating", deactivating);
        BasicUtils.assertNotNull("activating", activating);
        BasicUtils.assertNotNull("errorBuffer", errorBuffer);

        checkNameCollisions(validationContext, activating, errorBuffer);

        // A null prevFunctions is passed as a null previous map instead of causing a dereference.
        ValidateableNamedConfigMapUtils.runtimeValidateReplace(prevFunctions != null ? prevFunctions.java : null,
                                                               java,
                                                               null,
                                                               validationContext,
                                                               deactivating,
                                                               activating,
                                                               errorBuffer);
    }

    private void checkNameCollisions(ValidationContext validationContext,
                                     DTMConfigDesc     activating,
                                     StringBuilder     errorBuffer)
    {
        if (java != null)
        {
            // aliases must be unique among all custom functions and within java
            Set<String> seenAliases = new HashSet<>();

            // Example: for aliases a, b, a where the context already has b, the first a is
            // recorded as seen, b is reported as present in the context, and the second a is
            // reported as a duplicate, which gives two messages.
            for (java.util.Map.Entry<String, Object> ent : java.entrySet())
            {
                // The cast holds because the map is declared to hold PluginFunction values.
                PluginFunction func = (PluginFunction) ent.getValue();
                if (validationContext.getAllCustomFunctions().containsKey(func.alias) ||
                		seenAliases.contains(func.alias))
                {
                	// Unlike PluginFunction's own check, this message names the activating
                	// configuration with its version, not the configuration that already owns the
                	// alias.
                	errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.CUSTOM_FUNCTION_ALREADY_EXISTS,
                			                                func.alias,
                        			                        String.format("(%s, %s, %s)",activating.getName(), activating.getType(), activating.getVersion())));
                	errorBuffer.append(ERROR_SEPARATOR);
                }
                else
                {
                    // Only aliases that pass are recorded; a rejected alias is still caught on a
                    // later repeat by the context check.
                    seenAliases.add(func.alias);
            	}
            }
        }
    }

    void onActivate(DTMConfigDesc activated)
    {
        BasicUtils.assertNotNull("activated", activated);

        // No collision check runs here; collisions are found only by the validation methods.
        ValidateableNamedConfigMapUtils.onActivate(java, null, activated);
    }

    void onReplace(PluginFunctions prevFunctions, DTMConfigDesc deactivated, DTMConfigDesc activated)
    {
        BasicUtils.assertNotNull("deactivated", deactivated);
        BasicUtils.assertNotNull("activated", activated);
        // A null prevFunctions is again mapped to a null previous map.
        ValidateableNamedConfigMapUtils.onReplace(prevFunctions != null ? prevFunctions.java : null,
                                                  java,
                                                  null,
                                                  deactivated,
                                                  activated);
    }

    void onDeactivate(DTMConfigDesc deactivated)
    {
        BasicUtils.assertNotNull("activated", deactivated);
        // Only the deactivated descriptor is passed, since no previous map applies.
        ValidateableNamedConfigMapUtils.onDeactivate(java, null, deactivated);
    }
}
