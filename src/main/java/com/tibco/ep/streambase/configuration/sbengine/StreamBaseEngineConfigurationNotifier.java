/*
 * Checks and applies configuration versions for the StreamBase parts of an engine, and keeps a few
 * process-wide settings. Each audit or notification first runs the base Java-engine notifier. It
 * then looks up four objects in each version: a StreamBaseEngine, a ParameterSettingsGroup, an
 * EventFlowDeployment and a CustomFunctionGroup. Only objects that are non-null and pass
 * isAssociatedWithEngine for that version's group, kind and version ids are acted on. Audits first
 * fill one shared ValidationContext from the three group objects. Replace events choose replace,
 * activate or deactivate for each object, depending on which of the two versions holds it.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.kabira.platform.switchconfig.Version;
import com.tibco.ep.dtm.configuration.javaengine.JavaEngineConfigurationNotifier;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Configuration notifier for StreamBaseEngine configuration
 */
public class StreamBaseEngineConfigurationNotifier extends JavaEngineConfigurationNotifier
{
    /**
     * Public no-argument constructor that registers this notifier under the name of its own
     * package.
     */
    public StreamBaseEngineConfigurationNotifier()
    {
        // The package name of this class becomes the configuration type name handed to the base
        // notifier, so the class name and the type name stay together if the class moves.
        this(StreamBaseEngineConfigurationNotifier.class.getPackage().getName());
    }

    /**
     * Lets a subclass reuse this dispatch logic under a different configuration type name.
     */
    protected StreamBaseEngineConfigurationNotifier(String configurationTypeName)
    {
        super(configurationTypeName);
    }

    /**
     * Audits runtime validation for activating of groups
     *
     * @param version incoming version
     * @throws ConfigurationException
     */
    @Override
    public void auditActivate(Version version) throws ConfigurationException
    {
        // The base audit runs first. If it throws ConfigurationException, none of the StreamBase
        // checks below run.
        super.auditActivate(version);

        // One descriptor for the incoming version is shared by every validator called below.
        DTMConfigDesc configDesc = new DTMConfigDesc(version);
        // Each lookup may give null when the version holds no object of that class. Every use
        // below checks for null first.
        StreamBaseEngine sbEngine = getInstanceFromVersion(version, com.tibco.ep.streambase.configuration.sbengine.StreamBaseEngine.class);
        ParameterSettingsGroup psg  = getInstanceFromVersion(version, com.tibco.ep.streambase.configuration.sbengine.ParameterSettingsGroup.class);
        EventFlowDeployment efd  = getInstanceFromVersion(version, com.tibco.ep.streambase.configuration.sbengine.EventFlowDeployment.class);
        CustomFunctionGroup cfg  = getInstanceFromVersion(version, com.tibco.ep.streambase.configuration.sbengine.CustomFunctionGroup.class);

        // The context is filled before any validator runs, so each validator can see what the
        // parameter, function and deployment groups of this same version put into it.
        ValidationContext validationContext = initValidationContext(psg, efd, cfg, version);

        // Each object is checked only if it is associated with this version's ids. Order here is
        // engine, parameters, deployment, then functions, and the first ConfigurationException
        // stops the rest.
        if( sbEngine != null &&
            sbEngine.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            sbEngine.runtimeValidateActivate(validationContext, configDesc);
        }

        if( psg != null &&
            psg.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            psg.runtimeValidateActivate(validationContext, configDesc);
        }

        if( efd != null &&
            efd.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            efd.runtimeValidateActivate(validationContext, configDesc);
        }

        if( cfg != null &&
            cfg.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            cfg.runtimeValidateActivate(validationContext, configDesc);
        }
    }

    /**
     * Audits runtime validation for updated group versions
     *
     * @param deactivating current version
     * @param activating incoming version
     * @throws ConfigurationException
     */
    @Override
    public void auditReplace(Version deactivating, Version activating) throws ConfigurationException
    {
        // Base replace audit runs before the StreamBase objects are checked.
        super.auditReplace(deactivating, activating);

        DTMConfigDesc deactivatingConfigDesc = new DTMConfigDesc(deactivating);
        DTMConfigDesc activatingConfigDesc = new DTMConfigDesc(activating);

        // Alias the new group versions
        com.tibco.ep.streambase.configuration.sbengine.StreamBaseEngine newSBEngine = getInstanceFromVersion(activating,com.tibco.ep.streambase.configuration.sbengine.StreamBaseEngine.class);
        com.tibco.ep.streambase.configuration.sbengine.CustomFunctionGroup newCFG =
                getInstanceFromVersion(activating, com.tibco.ep.streambase.configuration.sbengine.CustomFunctionGroup.class);
        com.tibco.ep.streambase.configuration.sbengine.ParameterSettingsGroup newPSG = getInstanceFromVersion(activating,
                                                                                                              com.tibco.ep.streambase.configuration.sbengine.ParameterSettingsGroup.class);
        EventFlowDeployment newEFD = getInstanceFromVersion(activating,
                                                            com.tibco.ep.streambase.configuration.sbengine.EventFlowDeployment.class);

        // Only the incoming version's groups fill the context. The outgoing objects are validated
        // against the new settings, not their own.
        ValidationContext validationContext = initValidationContext(newPSG, newEFD, newCFG, activating);

        // Alias the current group versions
        com.tibco.ep.streambase.configuration.sbengine.StreamBaseEngine oldSBEngine = getInstanceFromVersion(deactivating,com.tibco.ep.streambase.configuration.sbengine.StreamBaseEngine.class);
        com.tibco.ep.streambase.configuration.sbengine.CustomFunctionGroup oldCFG =
                getInstanceFromVersion(deactivating, com.tibco.ep.streambase.configuration.sbengine.CustomFunctionGroup.class);
        com.tibco.ep.streambase.configuration.sbengine.ParameterSettingsGroup oldPSG = getInstanceFromVersion(deactivating, com.tibco.ep.streambase.configuration.sbengine.ParameterSettingsGroup.class);
        EventFlowDeployment oldEFD = getInstanceFromVersion(deactivating, EventFlowDeployment.class);

        // Three-way choice per object. If both versions hold it and the new one is associated, it
        // is a replace. If only the new one qualifies, it is an activate. Otherwise an associated
        // old one is a deactivate. The replace branch checks association only on the new object.
        // If the new engine exists but is not associated, control drops to the deactivate test on
        // the old one.
        if( oldSBEngine != null &&
            newSBEngine != null &&
            newSBEngine.isAssociatedWithEngine(null, activating.groupId, activating.groupKindId, activating.versionId))
        {
            newSBEngine.runtimeValidateReplace( oldSBEngine, validationContext, deactivatingConfigDesc, activatingConfigDesc);
        }
        else if( newSBEngine != null &&
                newSBEngine.isAssociatedWithEngine(null, activating.groupId, activating.groupKindId, activating.versionId) )  {
            newSBEngine.runtimeValidateActivate(validationContext, activatingConfigDesc);
        }
        else if(oldSBEngine != null &&
                oldSBEngine.isAssociatedWithEngine(null, deactivating.groupId, deactivating.groupKindId, deactivating.versionId) )
        {
            oldSBEngine.runtimeValidateDeactivate(validationContext, deactivatingConfigDesc);
        }

        // Same choice for the function group. Example: if the incoming version drops its
        // CustomFunctionGroup, newCFG is null, both first branches fail, and oldCFG is validated
        // for deactivation if associated.
        if( oldCFG != null &&
            newCFG != null &&
            newCFG.isAssociatedWithEngine(null, activating.groupId, activating.groupKindId, activating.versionId) )
        {
            newCFG.runtimeValidateReplace(oldCFG, validationContext, deactivatingConfigDesc, activatingConfigDesc);
        }
        else if( newCFG != null &&
                newCFG.isAssociatedWithEngine(null, activating.groupId, activating.groupKindId, activating.versionId) )
        {
            newCFG.runtimeValidateActivate(validationContext, activatingConfigDesc);
        }
        else if( oldCFG != null &&
                oldCFG.isAssociatedWithEngine(null, deactivating.groupId, deactivating.groupKindId, deactivating.versionId) )
        {
            oldCFG.runtimeValidateDeactivate(validationContext, deactivatingConfigDesc);
        }

        // Same three-way choice for the parameter settings group.
        if(oldPSG != null &&
               newPSG != null &&
               newPSG.isAssociatedWithEngine(null, activating.groupId, activating.groupKindId, activating.versionId) )
           {
               newPSG.runtimeValidateReplace(oldPSG, validationContext, deactivatingConfigDesc, activatingConfigDesc);
           }
           else if( newPSG != null &&
                    newPSG.isAssociatedWithEngine(null, activating.groupId, activating.groupKindId, activating.versionId) )
           {
               newPSG.runtimeValidateActivate(validationContext, activatingConfigDesc);
           }
           else if(oldPSG != null &&
                   oldPSG.isAssociatedWithEngine(null, deactivating.groupId, deactivating.groupKindId, deactivating.versionId) )
           {
               oldPSG.runtimeValidateDeactivate(validationContext, deactivatingConfigDesc);
           }
           // Same three-way choice for the event flow deployment. It is evaluated whether or not
           // the parameter group branch ran.
           if(oldEFD != null &&
              newEFD != null &&
              newEFD.isAssociatedWithEngine(null, activating.groupId, activating.groupKindId, activating.versionId) )
           {
               newEFD.runtimeValidateReplace(oldEFD, validationContext, deactivatingConfigDesc, activatingConfigDesc);
           }
           else if( newEFD != null &&
                    newEFD.isAssociatedWithEngine(null, activating.groupId, activating.groupKindId, activating.versionId) )
           {
               newEFD.runtimeValidateActivate(validationContext, activatingConfigDesc);
           }
           else if(oldEFD != null &&
                   oldEFD.isAssociatedWithEngine(null, deactivating.groupId, deactivating.groupKindId, deactivating.versionId) )
           {
               oldEFD.runtimeValidateDeactivate(validationContext, deactivatingConfigDesc);
           }

    }

    /**
     * Audits runtime validation for deactivating of groups
     *
     * @param version incoming version
     * @throws ConfigurationException
     */
    @Override
    public void auditDeactivate(Version version) throws ConfigurationException
    {
        // Base deactivation audit runs before the StreamBase checks.
        super.auditDeactivate(version);

        DTMConfigDesc configDesc = new DTMConfigDesc( version);
        StreamBaseEngine sbEngine = getInstanceFromVersion(version, com.tibco.ep.streambase.configuration.sbengine.StreamBaseEngine.class);
        com.tibco.ep.streambase.configuration.sbengine.ParameterSettingsGroup psg = getInstanceFromVersion(version, com.tibco.ep.streambase.configuration.sbengine.ParameterSettingsGroup.class);
        EventFlowDeployment efd = getInstanceFromVersion(version, com.tibco.ep.streambase.configuration.sbengine.EventFlowDeployment.class);
        com.tibco.ep.streambase.configuration.sbengine.CustomFunctionGroup cfg =
                getInstanceFromVersion(version, com.tibco.ep.streambase.configuration.sbengine.CustomFunctionGroup.class);

        // For deactivation the context comes from the version being removed, since there is no
        // incoming version.
        ValidationContext validationContext = initValidationContext(psg, efd, cfg, version);

        // Order here is engine, functions, parameters, deployment, which differs from the activate
        // audit's order.
        if( sbEngine != null &&
           sbEngine.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            sbEngine.runtimeValidateDeactivate(validationContext, configDesc);
        }
        if( cfg != null &&
           cfg.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            cfg.runtimeValidateDeactivate(validationContext, configDesc);
        }

        if( psg != null &&
            psg.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            psg.runtimeValidateDeactivate(validationContext, configDesc);
        }

        if( efd != null &&
            efd.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            efd.runtimeValidateDeactivate(validationContext, configDesc);
        }
    }

    /**
     * Builds a fresh context for one version. Parameters, then functions, then deployment each
     * fill it if present and associated. With none of them associated, an empty context is
     * returned.
     */
    private ValidationContext initValidationContext(com.tibco.ep.streambase.configuration.sbengine.ParameterSettingsGroup psg,
                                                    EventFlowDeployment efd,
                                                    com.tibco.ep.streambase.configuration.sbengine.CustomFunctionGroup cfg,
                                                    Version version)
    {
        // A new context per call keeps one audit's settings from leaking into another.
        ValidationContext validationContext = new ValidationContext();

        if( psg != null && psg.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) ) {
            psg.initValidationContext(validationContext);
        }

        if( cfg != null && cfg.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) ) {
            cfg.initValidationContext(validationContext);
        }

        if( efd != null && efd.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) ) {
            efd.initValidationContext(validationContext);
        }

        return validationContext;
    }

    /**
     * Activation notifier
     *
     * @param version incoming version
     */
    @Override
    public final void activated(Version version)
    {
        // Declared final, so subclasses cannot change this order. The base activation runs first,
        // then onActivate goes to each associated object: engine, functions, parameters,
        // deployment. No checked exception can be thrown here.
        super.activated(version);

        // Shared descriptor for every onActivate call below.
        DTMConfigDesc configDesc = new DTMConfigDesc(version);
        StreamBaseEngine sbEngine = getInstanceFromVersion(version, StreamBaseEngine.class);
        CustomFunctionGroup cfg = getInstanceFromVersion(version, CustomFunctionGroup.class);
        com.tibco.ep.streambase.configuration.sbengine.ParameterSettingsGroup psg = getInstanceFromVersion(version, com.tibco.ep.streambase.configuration.sbengine.ParameterSettingsGroup.class);
        EventFlowDeployment efd = getInstanceFromVersion(version, com.tibco.ep.streambase.configuration.sbengine.EventFlowDeployment.class);


        if( sbEngine != null &&
            sbEngine.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            sbEngine.onActivate(configDesc);
        }

        if( cfg  != null &&
            cfg.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            cfg.onActivate(configDesc);
        }

        if( psg != null &&
            psg.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId))
        {
            psg.onActivate(configDesc);
        }

        if( efd != null &&
            efd.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId))
        {
            efd.onActivate(configDesc);
        }


    }

    /**
     * Notifies replace version
     *
     * @param deactivated current version
     * @param activated incoming version
     */
   @Override
    public void replaced(Version deactivated, Version activated)
    {
        // Base replace notification runs first. Each object then goes through the same replace,
        // activate or deactivate choice used by auditReplace, but calls the on* notifiers instead
        // of validators.
        super.replaced(deactivated, activated);

        DTMConfigDesc deactivatedConfigDesc = new DTMConfigDesc(deactivated);
        DTMConfigDesc activatedConfigDesc = new DTMConfigDesc(activated);
        // Old and new objects are looked up side by side so each pair can be compared.
        StreamBaseEngine oldSBEngine = getInstanceFromVersion(deactivated,StreamBaseEngine.class);
        StreamBaseEngine newSBEngine = getInstanceFromVersion(activated, StreamBaseEngine.class);
        CustomFunctionGroup oldCFG = getInstanceFromVersion(deactivated, CustomFunctionGroup.class);
        CustomFunctionGroup newCFG = getInstanceFromVersion(activated, CustomFunctionGroup.class);
        ParameterSettingsGroup oldPSG = getInstanceFromVersion(deactivated, ParameterSettingsGroup.class);
        ParameterSettingsGroup newPSG = getInstanceFromVersion(activated, ParameterSettingsGroup.class);
        EventFlowDeployment oldEFD = getInstanceFromVersion(deactivated, EventFlowDeployment.class);
        EventFlowDeployment newEFD = getInstanceFromVersion(activated, EventFlowDeployment.class);

        // Example: old and new engines both present and the new one associated, so onReplace gets
        // the old engine. The new engine then decides per StreamBase section, as in
        // StreamBaseEngine.onReplace.
        if( oldSBEngine != null && newSBEngine != null && newSBEngine.isAssociatedWithEngine(null, activated.groupId, activated.groupKindId, activated.versionId))
        {
            newSBEngine.onReplace( oldSBEngine, deactivatedConfigDesc, activatedConfigDesc);
        } else if( newSBEngine != null && newSBEngine.isAssociatedWithEngine(null, activated.groupId, activated.groupKindId, activated.versionId))
        {
            newSBEngine.onActivate( activatedConfigDesc);
        } else  if(oldSBEngine != null && oldSBEngine.isAssociatedWithEngine(null, deactivated.groupId, deactivated.groupKindId, deactivated.versionId))
        {
            oldSBEngine.onDeactivate( deactivatedConfigDesc);
        }

        // Function group choice. It is independent of which engine branch ran above.
        if (oldCFG != null && newCFG != null && newCFG.isAssociatedWithEngine(null,activated.groupId, activated.groupKindId, activated.versionId) )
        {
            newCFG.onReplace(oldCFG, deactivatedConfigDesc, activatedConfigDesc);
        } else if( newCFG != null && newCFG.isAssociatedWithEngine(null, activated.groupId, activated.groupKindId, activated.versionId))
        {
            newCFG.onActivate ( activatedConfigDesc);
        } else if( oldCFG != null && oldCFG.isAssociatedWithEngine(null, deactivated.groupId, deactivated.groupKindId, deactivated.versionId))
        {
            oldCFG.onDeactivate(deactivatedConfigDesc);
        }

        // Parameter group choice, same pattern.
        if (oldPSG != null && newPSG != null && newPSG.isAssociatedWithEngine(null,activated.groupId, activated.groupKindId, activated.versionId) )
           {
               newPSG.onReplace(oldPSG, deactivatedConfigDesc, activatedConfigDesc);
           } else if( newPSG != null && newPSG.isAssociatedWithEngine(null, activated.groupId, activated.groupKindId, activated.versionId))
           {
               newPSG.onActivate ( activatedConfigDesc);
           } else if( oldPSG != null && oldPSG.isAssociatedWithEngine(null, deactivated.groupId, deactivated.groupKindId, deactivated.versionId))
           {
               oldPSG.onDeactivate(deactivatedConfigDesc);
           }
        // Deployment choice, same pattern.
        if (oldEFD != null && newEFD != null && newEFD.isAssociatedWithEngine(null,activated.groupId, activated.groupKindId, activated.versionId) )
           {
               newEFD.onReplace(oldEFD, deactivatedConfigDesc, activatedConfigDesc);
           } else if( newEFD != null && newEFD.isAssociatedWithEngine(null, activated.groupId, activated.groupKindId, activated.versionId))
           {
               newEFD.onActivate ( activatedConfigDesc);
           } else if( oldEFD != null && oldEFD.isAssociatedWithEngine(null, deactivated.groupId, deactivated.groupKindId, deactivated.versionId))
           {
               oldEFD.onDeactivate(deactivatedConfigDesc);
           }
    }

    /**
     * Notifies version deactivation
     *
     * @param version incoming version
     */
    @Override
    public void deactivated(Version version)
    {
        // Base deactivation runs first. Then each associated object gets onDeactivate in the order
        // engine, functions, parameters, deployment.
        super.deactivated(version);

        // Descriptor of the version being removed, shared by every onDeactivate call.
        DTMConfigDesc configDesc = new DTMConfigDesc(version);
        StreamBaseEngine sbEngine = getInstanceFromVersion(version, StreamBaseEngine.class);
        CustomFunctionGroup cfg = getInstanceFromVersion(version, CustomFunctionGroup.class);
        ParameterSettingsGroup psg = getInstanceFromVersion(version, ParameterSettingsGroup.class);
        EventFlowDeployment efd = getInstanceFromVersion(version, EventFlowDeployment.class);

        if( sbEngine != null &&
            sbEngine.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            sbEngine.onDeactivate(configDesc);
        }

        if( cfg  != null &&
            cfg.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            cfg.onDeactivate(configDesc);
        }

        if( psg != null &&
            psg.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            psg.onDeactivate(configDesc);
        }

        if( efd != null &&
            efd.isAssociatedWithEngine(null, version.groupId, version.groupKindId, version.versionId) )
        {
            efd.onDeactivate(configDesc);
        }
    }

    // Helper methods to enable server-side ports to access the folder where the compiled JAR has been copied

    /**
     * Get the EngineDataAreaPath property from configuration.
     *
     * @return the value of the EngineDataAreaPath property, or null if not set.
     */
    public static synchronized Path getEngineDataAreaPath() {
        // Null until setEngineDataAreaPath is first called. The path is kept as a string and
        // turned back into a Path on each call.
        if (EngineDataArea.engineDataAreaPath == null) {
            return null;
        } else {
            // Paths.get builds a Path for the default file system from the stored string.
            return Paths.get(EngineDataArea.engineDataAreaPath);
        }
    }

    /**
     * Set the EngineDataAreaPath property
     *
     * @param path new value of the EngineDataAreaPath property. Must not be null.
     */
    static synchronized void setEngineDataAreaPath(Path path) {
        // Only the string form is kept. A null path throws NullPointerException here, before
        // anything is stored.
        EngineDataArea.engineDataAreaPath = path.toString();
    }

    /**
     * Get the value of the ArtifactWaitTimeoutMilliseconds property
     *
     * @return the current value of the ArtifactWaitTimeoutMilliseconds property
     */
    public static synchronized int getArtifactServiceWaitTime() {
        // Gives the StreamBaseSpecific default until setArtifactServiceWaitTime is called.
        return ArtifactServiceSettings.artifactWaitTimeoutMilliseconds;
    }

    /**
     * Set the recompile behavior
     *
     * @param recompileBehavior new recompile behavior
     */
    static synchronized void setRecompileBehavior(com.tibco.ep.streambase.configuration.sbengine.StreamBaseSpecific.RecompileBehavior recompileBehavior ) {
        // No null check, so a null value is stored as given and later returned by
        // getRecompileBehavior.
        RecompileBehaviorSettings.recompileBehavior = recompileBehavior;
    }

    /**
     * Get the current recompile behavior. Default value is RecompileBehavior.RECOMPILE
     * @return The RecompileBehavior
     */
    public static synchronized com.tibco.ep.streambase.configuration.sbengine.StreamBaseSpecific.RecompileBehavior getRecompileBehavior() {
        // Reads under the same class lock as the setter, so a reader sees the latest value that
        // was set.
        return RecompileBehaviorSettings.recompileBehavior;
    }

    /**
     * Set the ArtifactWaitTimeoutMilliseconds property
     *
     * @param waitTimeMilliseconds new wait time in milliseconds. Must be greater than 0.
     */
    static synchronized void setArtifactServiceWaitTime(int waitTimeMilliseconds) {
        // Java asserts run only when assertions are enabled. Without them, zero or negative values
        // are stored unchecked.
        assert (waitTimeMilliseconds > 0);

        // The new value replaces the default for every later caller in this process.
        ArtifactServiceSettings.artifactWaitTimeoutMilliseconds = waitTimeMilliseconds;
    }

    /**
     * Holder for the data area path. It is read and written only through the static synchronized
     * methods above, all locking on the notifier's Class object.
     */
    static class EngineDataArea {
        /**
         * Null means no path has been set yet, so the getter returns null.
         */
        static String engineDataAreaPath = null; //initially defaults to null
    }

    /**
     * Holder for the artifact wait timeout, guarded by the same class lock as the path.
     */
    static class ArtifactServiceSettings {
        /**
         * The StreamBase default of 20 seconds, returned until setArtifactServiceWaitTime is called.
         */
        static int artifactWaitTimeoutMilliseconds = StreamBaseSpecific.DEFAULT_ARTIFACT_WAIT_MILLISECONDS;
    }

    /**
     * Holder for the recompile behavior, starting at RECOMPILE until a setter runs.
     */
    static class RecompileBehaviorSettings {
        static com.tibco.ep.streambase.configuration.sbengine.StreamBaseSpecific.RecompileBehavior recompileBehavior = com.tibco.ep.streambase.configuration.sbengine.StreamBaseSpecific.RecompileBehavior.RECOMPILE;
    }
}
