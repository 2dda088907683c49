/*
 * Holds a map of named ParameterSettings and forwards each lifecycle step for the whole map to
 * ValidateableNamedConfigMapUtils. initValidationContext copies every entry into the context's
 * named-settings map. ParameterSettings validation looks there first when resolving includes and
 * searching for cycles, so the map needs filling before the validate methods run for sibling
 * includes to resolve. Each validate method collects errors into a fresh buffer and ends with
 * throwIfErrors, while the on* methods apply the change without a buffer.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;
import com.tibco.ep.dtm.configuration.hocon.parser.StartupOnlyProcessedConfiguration;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

/**
 * Parameter groupings.
 */
public class ParameterSettingsGroup
        extends StartupOnlyProcessedConfiguration {
    /**
     * Map of parameter settings by unique names.
     * <p>
     * Optional configuration.
     */
    Map<ParameterSettings> parameterSettings;

    /** PREDEFINED, DO NOT CHANGE */
    void initValidationContext(ValidationContext validationContext) {
        BasicUtils.assertNotNull("validationContext",
                                 validationContext);
        // A null map adds nothing. A name already in the context's map is overwritten by this
        // group's entry.
        if (parameterSettings != null) {
            for (java.util.Map.Entry<String, Object> ent : parameterSettings.entrySet()) {
                validationContext.getAllNamedParameterSettings().put(ent.getKey(),
                                                                     (ParameterSettings)ent.getValue());
            }
        }
    }

    /** PREDEFINED, DO NOT CHANGE */
    void runtimeValidateActivate(ValidationContext validationContext,
                                 DTMConfigDesc activating)
            throws ConfigurationException {
        BasicUtils.assertNotNull("validationContext",
                                 validationContext);
        BasicUtils.assertNotNull("activating",
                                 activating);
        // A new buffer per call keeps errors from other calls out of this one. The same null
        // second argument is passed in every delegating call in this class.
        StringBuilder errorBuffer = new StringBuilder();
        ValidateableNamedConfigMapUtils.runtimeValidateActivate(parameterSettings,
                                                                null,
                                                                validationContext,
                                                                activating,
                                                                errorBuffer);
        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    /** PREDEFINED, DO NOT CHANGE */
    void runtimeValidateReplace(ParameterSettingsGroup prevGroup,
                                ValidationContext validationContext,
                                DTMConfigDesc deactivating,
                                DTMConfigDesc activating)
            throws ConfigurationException {
        BasicUtils.assertNotNull("prevGroup",
                                 prevGroup);
        BasicUtils.assertNotNull("validationContext",
                                 validationContext);
        BasicUtils.assertNotNull("deactivating",
                                 deactivating);
        BasicUtils.assertNotNull("activating",
                                 activating);
        StringBuilder errorBuffer = new StringBuilder();
        // The previous group's map is passed first and this group's map second.
        ValidateableNamedConfigMapUtils.runtimeValidateReplace(prevGroup.parameterSettings,
                                                               parameterSettings,
                                                               null,
                                                               validationContext,
                                                               deactivating,
                                                               activating,
                                                               errorBuffer);
        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    /** PREDEFINED, DO NOT CHANGE */
    void runtimeValidateDeactivate(ValidationContext validationContext,
                                   DTMConfigDesc deactivating)
            throws ConfigurationException {
        BasicUtils.assertNotNull("validationContext",
                                 validationContext);
        BasicUtils.assertNotNull("deactivating",
                                 deactivating);
        StringBuilder errorBuffer = new StringBuilder();
        ValidateableNamedConfigMapUtils.runtimeValidateDeactivate(parameterSettings,
                                                                  null,
                                                                  validationContext,
                                                                  deactivating,
                                                                  errorBuffer);
        // Throwing only after the utility has gone through every entry lets a single exception
        // report all failures at once.
        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    /** PREDEFINED, DO NOT CHANGE */
    void onActivate(DTMConfigDesc activated) {
        BasicUtils.assertNotNull("activated",
                                 activated);
        // Unlike the validate methods, the on* methods declare no checked exception and collect no
        // errors.
        ValidateableNamedConfigMapUtils.onActivate(parameterSettings,
                                                   null,
                                                   activated);
    }

    /** PREDEFINED, DO NOT CHANGE */
    void onReplace(ParameterSettingsGroup prevGroup,
                   DTMConfigDesc deactivated,
                   DTMConfigDesc activated) {
        BasicUtils.assertNotNull("prevGroup",
                                 prevGroup);
        BasicUtils.assertNotNull("deactivated",
                                 deactivated);
        BasicUtils.assertNotNull("activated",
                                 activated);
        // The previous map is passed before the new one, matching the order used in
        // runtimeValidateReplace.
        ValidateableNamedConfigMapUtils.onReplace(prevGroup.parameterSettings,
                                                  parameterSettings,
                                                  null,
                                                  deactivated,
                                                  activated);
    }

    /** PREDEFINED, DO NOT CHANGE */
    void onDeactivate(DTMConfigDesc deactivated) {
        BasicUtils.assertNotNull("deactivated",
                                 deactivated);
        // Deactivation is applied to this group's own entries only.
        ValidateableNamedConfigMapUtils.onDeactivate(parameterSettings,
                                                     null,
                                                     deactivated);
    }
}
