/*
 * Carries a named set of custom functions through configuration activation, replacement and
 * deactivation. initValidationContext copies the functions into the shared ValidationContext. The
 * runtimeValidate methods collect errors in a buffer and pass it to throwIfErrors. The on methods
 * return nothing and only forward the change. Every lifecycle step passes the whole
 * customFunctions map to the matching ValidateableNamedConfigMapUtils call, with null as the third
 * argument, so all work on single entries happens inside that helper.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;
import com.tibco.ep.dtm.configuration.hocon.parser.StartupOnlyProcessedConfiguration;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

public class CustomFunctionGroup extends StartupOnlyProcessedConfiguration
{

    /**
     * Custom functions keyed by name. This can be null when none are configured;
     * initValidationContext checks for that, while the lifecycle methods pass the field on
     * unchanged, null or not.
     */
    public Map<CustomFunction> customFunctions;

    /**
     * Exposes every configured function to the shared context under its own key, so the context
     * holds the functions of each group it is given.
     */
    void initValidationContext(ValidationContext validationContext)
    {
        BasicUtils.assertNotNull("validationContext",  validationContext);
        // A missing map adds nothing to the context, and nothing fails.
        if(customFunctions != null)
        {
            for (java.util.Map.Entry<String, Object> ent : customFunctions.entrySet())
            {
                // The entry set is typed as Object, so each value is cast; a value that is not a
                // CustomFunction would throw ClassCastException here.
                validationContext.getAllCustomFunctions().put(ent.getKey(), (CustomFunction) ent.getValue());
            }
        }
    }

    /**
     * Checks a first activation of the whole map against the context and the activating
     * configuration.
     */
    void runtimeValidateActivate(ValidationContext validationContext,
                                 DTMConfigDesc activating)
        throws ConfigurationException
    {
        BasicUtils.assertNotNull("validationContext",  validationContext);
        BasicUtils.assertNotNull("activating",  activating);

        StringBuilder errorBuffer = new StringBuilder();
        // The null third argument is where ExtensionPoint passes its own id followed by a dot.
        ValidateableNamedConfigMapUtils.runtimeValidateActivate(customFunctions,
                                                                null,
                                                                validationContext,
                                                                activating,
                                                                errorBuffer);
        // Called only after the helper has written into errorBuffer, so all the errors it finds
        // are reported together.
        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    /**
     * Compares prevGroup's map with this group's map in one helper call, with the old map first
     * and the new map second; prevGroup must not be null.
     */
    void runtimeValidateReplace(CustomFunctionGroup prevGroup,
                                ValidationContext validationContext,
                                DTMConfigDesc deactivating,
                                DTMConfigDesc activating)
        throws ConfigurationException
    {
        BasicUtils.assertNotNull("prevGroup",  prevGroup);
        BasicUtils.assertNotNull("validationContext",  validationContext);
        BasicUtils.assertNotNull("deactivating", deactivating);
        BasicUtils.assertNotNull("activating",  activating);

        StringBuilder errorBuffer = new StringBuilder();
        // Either map may be null here, because neither is checked before the call.
        ValidateableNamedConfigMapUtils.runtimeValidateReplace(prevGroup.customFunctions,
                                                               customFunctions,
                                                               null,
                                                               validationContext,
                                                               deactivating,
                                                               activating,
                                                               errorBuffer);
        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    void runtimeValidateDeactivate(ValidationContext validationContext,
                                   DTMConfigDesc deactivating)
        throws ConfigurationException
    {
        BasicUtils.assertNotNull("validationContext",  validationContext);
        BasicUtils.assertNotNull("deactivating",  deactivating);

        StringBuilder errorBuffer = new StringBuilder();
        ValidateableNamedConfigMapUtils.runtimeValidateDeactivate(customFunctions,
                                                                  null,
                                                                  validationContext,
                                                                  deactivating,
                                                                  errorBuffer);
        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    /**
     * Applies the activation; unlike the validation methods, it throws no checked exception.
     */
    void onActivate(DTMConfigDesc activated)
    {
        BasicUtils.assertNotNull("activated",  activated);

        ValidateableNamedConfigMapUtils.onActivate(customFunctions,  null,  activated);
    }

    /**
     * Forwards the old and new maps, in that order, together with both configuration descriptors.
     */
    void onReplace(CustomFunctionGroup prevGroup,
                   DTMConfigDesc deactivated,
                   DTMConfigDesc activated)
    {
        BasicUtils.assertNotNull("prevGroup",  prevGroup);
        BasicUtils.assertNotNull("deactivated",  deactivated);
        BasicUtils.assertNotNull("activated",  activated);

        ValidateableNamedConfigMapUtils.onReplace(prevGroup.customFunctions,
                                                  customFunctions,
                                                  null,
                                                  deactivated,
                                                  activated);
    }

    /**
     * Releases this group's functions; it takes only the configuration being deactivated.
     */
    void onDeactivate(DTMConfigDesc deactivated)
    {
        BasicUtils.assertNotNull("deactivated",  deactivated);

        ValidateableNamedConfigMapUtils.onDeactivate(customFunctions,  null,  deactivated);
    }
}
