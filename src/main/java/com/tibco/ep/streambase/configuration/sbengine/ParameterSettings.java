/*
 * Validates and maintains named sets of key/value parameters that may include other named sets,
 * using the ParameterSettingsRegistry singleton to record which settings exist and who references
 * them. Validation checks four things: that the name is owned by the activating configuration,
 * that each parameter value passes MasterSecretManager decryption, that each include exists in the
 * incoming context or the registry, and that includes form no cycle. The errors are gathered and
 * thrown as one ConfigurationException. Deactivation is refused while the registry reports
 * references to the name. The on* callbacks keep the registry in step: activation registers the
 * settings and their include references, replacement swaps those references and the stored
 * contents, and deactivation removes both.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.hocon.parser.ConfigurationObjectReferences;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;
import com.tibco.ep.security.SecurityRuntimeException;
import com.tibco.ep.security.crypto.MasterSecretManager;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Specifies a set of parameters that can be referenced by other configurations. Names of parameter settings must be
 * globally unique.
 * <p>
 * Parameters can be included by reference from other parameter settings. Duplicate keys from included parameter
 * settings are overwritten by parameters defined in the referencing parameter settings. Cycles of included parameter
 * settings are not allowed. The same parameter settings can be included in multiple other parameter settings. Included
 * parameter settings must already exist, i.e., there are no forward references.
 */
public class ParameterSettings
        extends Configuration
        implements ValidateableNamedConfig {
    /**
     * Key-value pairs of parameters.
     */
    Map<String> parameters;

    /**
     * Names of other parameter settings whose parameters are included.
     */
    String[] includes;

    /** PREDEFINED, DO NOT CHANGE */
    @Override
    public void runtimeValidateActivate(String parameterSettingsName,
                                        ValidationContext validationContext,
                                        DTMConfigDesc activating)
            throws ConfigurationException {
        BasicUtils.assertNotNull("parameterSettingsName",
                                 parameterSettingsName);
        BasicUtils.assertNotNull("validationContext",
                                 validationContext);
        BasicUtils.assertNotNull("activating",
                                 activating);
        commonRuntimeValidate(parameterSettingsName,
                              validationContext,
                              activating);
    }

    /** PREDEFINED, DO NOT CHANGE */
    @Override
    public void runtimeValidateReplace(String parameterSettingsName,
                                       Configuration prevParameterSettings,
                                       ValidationContext validationContext,
                                       DTMConfigDesc deactivating,
                                       DTMConfigDesc activating)
            throws ConfigurationException {
        BasicUtils.assertNotNull("parameterSettingsName",
                                 parameterSettingsName);
        BasicUtils.assertNotNull("prevParameterSettings",
                                 prevParameterSettings);
        BasicUtils.assertNotNull("validationContext",
                                 validationContext);
        BasicUtils.assertNotNull("deactivating",
                                 deactivating);
        BasicUtils.assertNotNull("activating",
                                 activating);
        // Activation and replacement run the same checks; the previous settings are only
        // null-checked here.
        commonRuntimeValidate(parameterSettingsName,
                              validationContext,
                              activating);
    }

    /** PREDEFINED, DO NOT CHANGE */
    @Override
    public void runtimeValidateDeactivate(String parameterSettingsName,
                                          ValidationContext validationContext,
                                          DTMConfigDesc deactivating)
            throws ConfigurationException {
        BasicUtils.assertNotNull("parameterSettingsName",
                                 parameterSettingsName);
        BasicUtils.assertNotNull("validationContext",
                                 validationContext);
        BasicUtils.assertNotNull("deactivating",
                                 deactivating);
        // The registry returns a description of the referencing configurations, or null when
        // nothing refers to this name. A non-null result blocks deactivation.
        String refResult = ParameterSettingsRegistry.getInstance().getReferencesTo(parameterSettingsName,
                                                                                   deactivating);
        if (refResult != null) {
            throw new ConfigurationException(MessageFormat.format(SBEngineMessageBundle.PARAMETER_SETTINGS_REFERENCED,
                                                                  parameterSettingsName,
                                                                  refResult));
        }
    }

    private void commonRuntimeValidate(String parameterSettingsName,
                                       ValidationContext validationContext,
                                       DTMConfigDesc activating)
            throws ConfigurationException {
        StringBuilder errorBuffer = new StringBuilder();
        ConfigurationObjectReferences ref = ParameterSettingsRegistry.getInstance().getReferenceable(parameterSettingsName);
        // An existing registry entry is accepted only when both the name and the type of its
        // owning configuration match the activating descriptor, so re-validating the owner's own
        // settings is not reported as a clash.
        if (ref != null && (!activating.getName().equals(ref.getOwningConfigName()) || !activating.getType().equals(ref.getOwningConfigType()))) {
            errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.PARAMETER_SETTINGS_ALREADY_EXISTS,
                                                    parameterSettingsName,
                                                    ref.getOwningConfigDesc()));
            errorBuffer.append(", ");
        }
        // Parameter values are checked first, then includes, so all problems land in one message.
        validateParameters(parameters,
                           errorBuffer);
        if (includes != null) {
            for (String include : includes) {
                // see if this is found in new overall context
                if (validationContext.getAllNamedParameterSettings().get(include) == null) {
                    // not found there, could be found in previous config
                    ConfigurationObjectReferences includeRef = ParameterSettingsRegistry.getInstance().getReferenceable(include);
                    // An include missing from the incoming configuration is still accepted if the
                    // registry already holds it from a previously activated configuration. Only a
                    // name absent from both is reported.
                    if (includeRef == null) {
                        // not found anywhere
                        errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.PARAMETER_SETTINGS_NOT_FOUND,
                                                                include));
                        errorBuffer.append(", ");
                    }
                }
            }
            // Cycle search starts with an empty path, so the name of these settings enters the
            // path only when it is reached through an include.
            checkCycles(includes,
                        new LinkedHashSet<String>(), // for nicer error message
                        validationContext,
                        errorBuffer);
        }
        // Every error ends with ", ", so a length above two means at least one error. Trimming the
        // last two characters drops the trailing separator; for example, "X, " becomes "X".
        if (errorBuffer.length() > 2) {
            errorBuffer.setLength(errorBuffer.length() - 2);
            throw new ConfigurationException(errorBuffer.toString());
        }
    }

    /**
     * A null map adds nothing.
     */
    static void validateParameters(Map<String> parameters,
                                   StringBuilder errorBuffer) {
        if (parameters != null) {
            for (java.util.Map.Entry<String, Object> ent : parameters.entrySet()) {
                try {
                    // Each value is cast to String and passed to decryptIfNeeded only to see
                    // whether it succeeds; the decrypted result is discarded. A failure adds an
                    // error naming the key, not the value.
                    MasterSecretManager.getInstance().decryptIfNeeded((String)ent.getValue());
                } catch (SecurityRuntimeException e) {
                    errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.PARAMETER_SETTINGS_BAD_ENCRYPTION,
                                                            ent.getKey()));
                    errorBuffer.append(", ");
                }
            }
        }
    }

    /**
     * Walks the include graph depth first, with cycleDetect holding the includes on the current
     * path in insertion order.
     */
    private void checkCycles(String[] includes,
                             Set<String> cycleDetect,
                             ValidationContext validationContext,
                             StringBuilder errorBuffer) {
        assert includes != null;
        for (String include : includes) {
            // Reaching a name already on the path is a cycle. The message lists the path followed
            // by the repeated name, and the return stops scanning the rest of this level. Example:
            // S includes A and A includes S, so the path becomes A, S and then A again, reported
            // as "A -> S -> A".
            if (cycleDetect.contains(include)) {
                StringBuilder sb = new StringBuilder();
                for (String cycleElement : cycleDetect) {
                    sb.append(cycleElement);
                    sb.append(" -> ");
                }
                sb.append(include);
                errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.PARAMETER_SETTINGS_INCLUDE_CYCLE,
                                                        sb));
                errorBuffer.append(", ");
                return;
            }
            // Included contents come from the incoming context first and otherwise from the
            // registry's stored object. A name found in neither place is skipped, since the caller
            // has already reported it.
            ParameterSettings includedSettings = validationContext.getAllNamedParameterSettings().get(include);
            if (includedSettings == null) {
                // try to find it among previous configuration
                ConfigurationObjectReferences ref = ParameterSettingsRegistry.getInstance().getReferenceable(include);
                if (ref != null) {
                    includedSettings = (ParameterSettings)ref.objectContents;
                }
            }
            if (includedSettings != null) {
                // The name is removed again after the recursive call, which backtracks the path.
                // This means a diamond, such as S including A and B where both include C, is not
                // taken for a cycle.
                cycleDetect.add(include);
                if (includedSettings.includes != null) {
                    checkCycles(includedSettings.includes,
                                cycleDetect,
                                validationContext,
                                errorBuffer);
                }
                // only the current include path counts for cycles
                cycleDetect.remove(include);
            }
        }
    }

    /** PREDEFINED, DO NOT CHANGE, sb-internal */
    @Override
    public void onActivate(String parameterSettingsName,
                           DTMConfigDesc activated) {
        BasicUtils.assertNotNull("parameterSettingsName",
                                 parameterSettingsName);
        BasicUtils.assertNotNull("activated",
                                 activated);
        // Registers these settings under their name, with this object as the contents that later
        // lookups and cycle checks read.
        ParameterSettingsRegistry.getInstance().createReferenceable(parameterSettingsName,
                                                                    this);
        if (includes != null) {
            for (String include : includes) {
                ConfigurationObjectReferences ref = ParameterSettingsRegistry.getInstance().getReferenceable(include);
                // An include not yet in the registry gets an entry created without contents, so
                // the reference added below has a target.
                if (ref == null) {
                    ParameterSettingsRegistry.getInstance().createReferenceable(include);
                }
                // The reference is keyed by this settings name and the activated configuration's
                // name; onReplace and onDeactivate rebuild the same key to remove it.
                ParameterSettingsRegistry.getInstance().addReferenceFrom(makeReferencerKey(parameterSettingsName,
                                                                                           activated.getName()),
                                                                         activated,
                                                                         include);
            }
        }
    }

    /** PREDEFINED, DO NOT CHANGE, sb-internal */
    @Override
    public void onReplace(String parameterSettingsName,
                          Configuration prev,
                          DTMConfigDesc deactivated,
                          DTMConfigDesc activated) {
        BasicUtils.assertNotNull("parameterSettingsName",
                                 parameterSettingsName);
        BasicUtils.assertNotNull("prev",
                                 prev);
        BasicUtils.assertNotNull("deactivated",
                                 deactivated);
        BasicUtils.assertNotNull("activated",
                                 activated);
        // References from the previous contents are removed under the key built with the
        // deactivated configuration's name. The new includes are then added under the activated
        // configuration's name.
        ParameterSettings prevParameterSettings = (ParameterSettings)prev;
        if (prevParameterSettings.includes != null) {
            for (String include : prevParameterSettings.includes) {
                ParameterSettingsRegistry.getInstance().removeReferenceFrom(makeReferencerKey(parameterSettingsName,
                                                                                              deactivated.getName()),
                                                                            include);
            }
        }
        if (includes != null) {
            for (String include : includes) {
                ParameterSettingsRegistry.getInstance().addReferenceFrom(makeReferencerKey(parameterSettingsName,
                                                                                           activated.getName()),
                                                                         activated,
                                                                         include);
            }
        }
        // The registry entry created at activation is asserted to exist. Its contents are swapped
        // to this object so that later lookups see the new parameters and includes.
        ConfigurationObjectReferences ref = ParameterSettingsRegistry.getInstance().getReferenceable(parameterSettingsName);
        assert ref != null;
        ref.objectContents = this;
    }

    /** PREDEFINED, DO NOT CHANGE, sb-internal */
    @Override
    public void onDeactivate(String parameterSettingsName,
                             DTMConfigDesc deactivated) {
        BasicUtils.assertNotNull("parameterSettingsName",
                                 parameterSettingsName);
        BasicUtils.assertNotNull("deactivated",
                                 deactivated);
        // Outgoing include references are removed before the entry for this name is deleted.
        if (includes != null) {
            for (String include : includes) {
                ParameterSettingsRegistry.getInstance().removeReferenceFrom(makeReferencerKey(parameterSettingsName,
                                                                                              deactivated.getName()),
                                                                            include);
            }
        }
        ParameterSettingsRegistry.getInstance().deleteReferenceable(parameterSettingsName);
    }

    /**
     * Builds the referencer key from the bundle pattern, the settings name, the configuration name
     * and the package name of this object's runtime class.
     */
    private String makeReferencerKey(String owningParameterSettingsName,
                                     String configName) {
        return MessageFormat.format(SBEngineMessageBundle.PARAMETER_SETTINGS_REFERENCER_KEY,
                                    owningParameterSettingsName,
                                    configName,
                                    // package of the runtime class of this configuration
                                    getClass().getPackage().getName());
    }
}
