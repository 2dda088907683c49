/*
 * Represents one module extension, named by its module name, with optional parameter settings and
 * a deprecated parameter map. Each lifecycle call from ValidateableNamedConfigMapUtils receives
 * the extension's id, turns it into a name for the settings with
 * makeAnonymousParameterSettingsName, and forwards the call to the nested ParameterSettings when
 * there is one. The validate methods for activation and replacement catch the nested
 * ConfigurationException and add its message to a buffer, then run commonRuntimeValidate, so
 * errors in the settings and in the deprecated parameters are thrown together. Replacement picks
 * replace, activate or deactivate depending on which side holds settings.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

import java.text.MessageFormat;

/* package */ final class Extension extends Configuration implements ValidateableNamedConfig
{

    /**
     * Checked to be non-null only by the assert in commonRuntimeValidate.
     */
    String moduleName;
    /**
     * Optional, and null when not configured. Every lifecycle method skips the settings step in
     * that case.
     */
    ParameterSettings moduleParameterSettings;

    /**
     * Only commonRuntimeValidate reads this map; it validates the map but never activates it.
     */
    @Deprecated
    Map<String> moduleParameters;


    /**
     * The settings' failure is turned into text so that commonRuntimeValidate still runs; all
     * errors then leave through one throwIfErrors call.
     */
    @Override
    public void runtimeValidateActivate(String extID,
                                        ValidationContext validationContext,
                                        DTMConfigDesc activating)
        throws ConfigurationException
    {
        BasicUtils.assertNotNull("extID", extID);
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("activating", activating);

        StringBuilder errorBuffer = new StringBuilder();

        if (this.moduleParameterSettings != null) {
            try {
                this.moduleParameterSettings.runtimeValidateActivate(makeAnonymousParameterSettingsName(extID),
                                                                     validationContext,
                                                                     activating);
            }
            catch(ConfigurationException e) {
                // For example, a settings error with message M leaves the buffer as "M, ", and any
                // errors about the deprecated parameters follow after that.
                errorBuffer.append(e.getMessage());
                errorBuffer.append(", ");
            }
        }

        commonRuntimeValidate(errorBuffer);

        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    /**
     * The cast below throws ClassCastException if prev is not an Extension.
     */
    @Override
    public void runtimeValidateReplace(String extID,
                                       Configuration prev,
                                       ValidationContext validationContext,
                                       DTMConfigDesc deactivating,
                                       DTMConfigDesc activating)
        throws ConfigurationException
    {
        BasicUtils.assertNotNull("extID", extID);
        BasicUtils.assertNotNull("prev", prev);
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("deactivating", deactivating);
        BasicUtils.assertNotNull("activating", activating);

        StringBuilder errorBuffer = new StringBuilder();

        Extension prevExtension = (Extension) prev;

        try {
            // There are four cases: settings on both sides are replaced; settings only in the new
            // extension are activated; settings only in the old extension are deactivated; with
            // neither, nothing is forwarded. The same name, built from extID, is used in every
            // branch.
            if (prevExtension.moduleParameterSettings != null &&
                this.moduleParameterSettings != null)
            {
                this.moduleParameterSettings.runtimeValidateReplace(makeAnonymousParameterSettingsName(extID),
                                                                    prevExtension.moduleParameterSettings,
                                                                    validationContext,
                                                                    deactivating,
                                                                    activating);
            }
            else if (this.moduleParameterSettings != null) {
                this.moduleParameterSettings.runtimeValidateActivate(makeAnonymousParameterSettingsName(extID),
                                                                     validationContext,
                                                                     activating);
            }
            else if (prevExtension.moduleParameterSettings != null) {
                prevExtension.moduleParameterSettings.runtimeValidateDeactivate(makeAnonymousParameterSettingsName(extID),
                                                                                validationContext,
                                                                                deactivating);
            }
        }
        catch(ConfigurationException e) {
            // Whichever branch failed, its message goes into the buffer so that the common check
            // below still runs.
            errorBuffer.append(e.getMessage());
            errorBuffer.append(", ");
        }

        commonRuntimeValidate(errorBuffer);

        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    /**
     * The assert takes effect only when the JVM enables assertions; otherwise a null moduleName
     * passes. This check runs on activation and replacement, but not on deactivation.
     */
    private void commonRuntimeValidate(StringBuilder errorBuffer) {
        assert this.moduleName != null;

        ParameterSettings.validateParameters(moduleParameters, errorBuffer);
    }

    /**
     * Nothing is caught here, so a ConfigurationException from the settings propagates as it is,
     * and commonRuntimeValidate is not run.
     */
    @Override
    public void runtimeValidateDeactivate(String extID,
                                          ValidationContext validationContext,
                                          DTMConfigDesc deactivating)
        throws ConfigurationException
    {
        BasicUtils.assertNotNull("extID", extID);
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("deactivating", deactivating);

        if (this.moduleParameterSettings != null) {
            this.moduleParameterSettings.runtimeValidateDeactivate(makeAnonymousParameterSettingsName(extID),
                                                                   validationContext,
                                                                   deactivating);
        }
    }

    /**
     * Activates the nested settings under the same name that validation used for this extID; it
     * does nothing when there are no settings.
     */
    @Override
    public void onActivate(String extID,
                           DTMConfigDesc activated)
    {
        BasicUtils.assertNotNull("extID", extID);
        BasicUtils.assertNotNull("activated", activated);

        if (this.moduleParameterSettings != null) {
            this.moduleParameterSettings.onActivate(makeAnonymousParameterSettingsName(extID),
                                                    activated);
        }
    }

    /**
     * Uses the same four cases as runtimeValidateReplace, so the changes applied match the ones
     * validated.
     */
    @Override
    public void onReplace(String extID,
                          Configuration prev,
                          DTMConfigDesc deactivated,
                          DTMConfigDesc activated)
    {
        BasicUtils.assertNotNull("extID", extID);
        BasicUtils.assertNotNull("prev", prev);
        BasicUtils.assertNotNull("deactivated", deactivated);
        BasicUtils.assertNotNull("activated", activated);

        Extension prevExtension = (Extension) prev;

        if (prevExtension.moduleParameterSettings != null &&
            this.moduleParameterSettings != null)
        {
            this.moduleParameterSettings.onReplace(makeAnonymousParameterSettingsName(extID),
                                                   prevExtension.moduleParameterSettings,
                                                   deactivated,
                                                   activated);
        }
        else if (this.moduleParameterSettings != null) {
            this.moduleParameterSettings.onActivate(makeAnonymousParameterSettingsName(extID),
                                                    activated);
        }
        else if (prevExtension.moduleParameterSettings != null) {
            prevExtension.moduleParameterSettings.onDeactivate(makeAnonymousParameterSettingsName(extID),
                                                               deactivated);
        }
    }

    /**
     * Deactivates the nested settings under the name built from extID; it does nothing without
     * settings.
     */
    @Override
    public void onDeactivate(String extID,
                             DTMConfigDesc deactivated)
    {
        BasicUtils.assertNotNull("extID", extID);
        BasicUtils.assertNotNull("deactivated", deactivated);

        if (this.moduleParameterSettings != null) {
            this.moduleParameterSettings.onDeactivate(makeAnonymousParameterSettingsName(extID),
                                                      deactivated);
        }
    }

    /**
     * Formats the bundle pattern with extID as argument 0, so the same extID always gives the same
     * name across activation, replacement and deactivation.
     */
    private String makeAnonymousParameterSettingsName(String extID) {
        return MessageFormat.format(SBEngineMessageBundle.EXTENSION_ANONYMOUS_MODULE_PARAMETER_SETTINGS_NAME,
                                    extID);
    }
}
