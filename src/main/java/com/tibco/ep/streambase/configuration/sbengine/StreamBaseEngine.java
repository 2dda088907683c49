package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;
import com.tibco.ep.dtm.configuration.javaengine.JavaEngine;

/**
 * Instance Java object representing the StreamBaseEngine
 */
public class StreamBaseEngine extends JavaEngine
{
    /**
     * StreamBase specific settings of this engine, or null if not configured
     */
    public StreamBaseSpecific streamBase;

    /**
     * No argument constructor
     */
    public StreamBaseEngine()
    {}

    /**
     * Runtime validation for Activating of groups
     *
     * @param validationContext value class used to pass extra parameters about the configuration to the validator
     * @param activating Version to be activated on activation
     * @throws ConfigurationException
     */
    protected void runtimeValidateActivate(ValidationContext validationContext, DTMConfigDesc activating) throws ConfigurationException
    {
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("activating", activating);

        // An engine without StreamBase settings passes activation checks with no further work, but
        // the arguments are still asserted first.
        if(this.streamBase != null) {
            this.streamBase.runtimeValidateActivate(validationContext, activating);
        }
    }

    /**
     * runtime validate replace
     *
     * @param prevSBEngine current engine for instance validation
     * @param validationContext value class used to pass extra parameters about the configuration to the validator
     * @param deactivating existing version to be replaced on deactivation
     * @param activating incoming version to be activated on activation
     * @throws ConfigurationException
     */
    protected void runtimeValidateReplace(StreamBaseEngine prevSBEngine, ValidationContext validationContext, DTMConfigDesc deactivating,
                                          DTMConfigDesc activating) throws ConfigurationException
    {
        // All four arguments are asserted up front. So prevSBEngine must be non-null even when
        // neither engine has StreamBase settings.
        BasicUtils.assertNotNull("prevSBEngine", prevSBEngine);
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("deactivating", deactivating);
        BasicUtils.assertNotNull("activating", activating);

        // When both engines carry StreamBase settings, the change is validated as a replace.
        // Settings only in the new engine are validated as an activation, and settings only in the
        // old one as a deactivation. With neither, nothing is checked.
        if( prevSBEngine.streamBase != null && this.streamBase != null) {
            this.streamBase.runtimeValidateReplace( prevSBEngine.streamBase, validationContext, deactivating, activating);
        } else if (this.streamBase != null) {
            this.streamBase.runtimeValidateActivate(validationContext, activating);
        } else if (prevSBEngine.streamBase != null) {
            prevSBEngine.streamBase.runtimeValidateDeactivate(validationContext, deactivating);
        }
    }

    /**
     * Runtime validation for deactivating of groups
     *
     * @param validationContext value class used to pass extra parameters about the configuration to the validator
     * @param deactivating incoming version to be deactivated
     * @throws ConfigurationException
     */
    protected void runtimeValidateDeactivate(ValidationContext validationContext, DTMConfigDesc deactivating) throws
                                                                                                             ConfigurationException
    {
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("deactivating", deactivating);

        if(this.streamBase != null) {
            this.streamBase.runtimeValidateDeactivate(validationContext, deactivating);
        }
    }

    /**
     * On Activate notifier
     *
     * @param activated incoming version
     */
    protected void onActivate(DTMConfigDesc activated)
    {
        BasicUtils.assertNotNull("activated", activated);
        if (this.streamBase != null) {
            this.streamBase.onActivate(activated);
        }
    }

    /**
     * On Replace notifier
     *
     * @param prevSBEngine current arrival engine
     * @param deactivated existing version
     * @param activated incoming version
     */
    protected void onReplace(StreamBaseEngine prevSBEngine, DTMConfigDesc deactivated, DTMConfigDesc activated)
    {
        BasicUtils.assertNotNull("prevSBEngine", prevSBEngine);
        BasicUtils.assertNotNull("deactivated", deactivated);
        BasicUtils.assertNotNull("activated", activated);

        // Uses the same three-way selection as runtimeValidateReplace, so each notification
        // matches what was validated: replace, activate of new settings, or deactivate of old
        // ones.
        if( prevSBEngine.streamBase != null && this.streamBase != null) {
            this.streamBase.onReplace( prevSBEngine.streamBase, deactivated, activated);
        } else if (this.streamBase != null) {
            this.streamBase.onActivate(activated);
        } else if (prevSBEngine.streamBase != null) {
            prevSBEngine.streamBase.onDeactivate(deactivated);
        }
    }

    /**
     * On Deactivate notifier
     *
     * @param deactivated exisitng version
     */
    protected void onDeactivate(DTMConfigDesc deactivated)
    {
        BasicUtils.assertNotNull("deactivated", deactivated);
        // A missing streamBase makes this a no-op once the argument check has passed.
        if(this.streamBase!= null) {
            this.streamBase.onDeactivate(deactivated);
        }
    }

}
