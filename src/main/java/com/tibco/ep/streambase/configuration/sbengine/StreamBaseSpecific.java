/*
 * Holds the StreamBase engine settings read from configuration and drives their runtime validation
 * and activation lifecycle. Each runtime-validate method gathers errors into one buffer and throws
 * a single ConfigurationException at the end. The errors come from checking encrypted operator
 * parameters and constants, from auditing the data area directory, and from the nested
 * plugin-function and parallel-region-queue validators. The on-activate and on-replace methods
 * create the data area and push the artifact wait time and recompile behavior to
 * StreamBaseEngineConfigurationNotifier; on-deactivate restores the defaults. Where present,
 * plugin functions receive each lifecycle call.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;
import com.tibco.ep.security.SecurityRuntimeException;
import com.tibco.ep.security.crypto.MasterSecretManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;

/**
 * StreamBase specific engine configuration.
 */
public final class StreamBaseSpecific extends Configuration {

    /**
     * Starting value of artifactWaitTimeoutMilliseconds (20000 ms, i.e. 20 seconds), and the value
     * sent to the notifier again on deactivation.
     */
    static final int DEFAULT_ARTIFACT_WAIT_MILLISECONDS = 20000;
    /**
     * Sent to the notifier on deactivation; the recompileBehavior field starts as RECOMPILE on its
     * own, so changing this constant does not change that field's initial value.
     */
    static final RecompileBehavior DEFAULT_RECOMPILE_BEHAVIOR = RecompileBehavior.RECOMPILE;

    /**
     * The type of the "now" implementation to use
     */
    public enum TimeType {
        /**
         * The now implementation should go through the system clock
         */
        SYSTEM("system"),
        /**
         * The now implementation should be per thread.
         */
        THREAD("thread");

        /**
         * Lower-case spelling of the constant, such as "system" for SYSTEM.
         */
        private final String value;

        TimeType(String s) {
            value = s;
        }

        /**
         * @return The string value
         */
        public String getValue() {
            return value;
        }
    };

    /**
     * The behavior that should be followed when compiling an EventFlow module that uses the same artifact name as an existing compiled module.
     */
    public enum RecompileBehavior {
        /**
         * Keyword to define the standard behavior of recompiling the updated artifact
         */
        RECOMPILE,
        /**
         * The previous artifact is reused if unchanged meaning it does not get recompiled
         */
        REUSE
    };

    /**
     * A relative value like this one is resolved under the engine data area by getDataAreaPath.
     */
    static public final String DEFAULT_DATA_AREA_PATH = "engine-data-area";
    String dataAreaPath = DEFAULT_DATA_AREA_PATH;

    /**
     * Each value is cast to String and checked for decryptability during runtime validation.
     */
    Map<String> operatorParameters;

    boolean ignoreUnboundCaptures = false;
    boolean forceHighResolutionTimer = false;
    long schemaMaxSize = 1000000L;
    TimeType nowImplementation = TimeType.SYSTEM;
    int operatorStateChangeTimeoutMilliseconds = 10000;

    EngineMonitor engineMonitor;
    TimeService timeService;
    @Deprecated PluginFunctions pluginFunctions;
    ErrorHandler errorHandler;
    Map<String> constantsOverwrite;
    /**
     * Sent to StreamBaseEngineConfigurationNotifier on activation and replacement.
     */
    int artifactWaitTimeoutMilliseconds = DEFAULT_ARTIFACT_WAIT_MILLISECONDS;
    ParallelRegionQueues parallelRegionQueues;
    RecompileBehavior recompileBehavior = RecompileBehavior.RECOMPILE;

    /**
     * Checks the whole new configuration before it becomes active and reports every problem
     * together in one exception instead of stopping at the first.
     */
    void runtimeValidateActivate(ValidationContext validationContext, DTMConfigDesc activating) throws
            ConfigurationException {
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("activating", activating);

        // Every appended error ends with ", "; throwIfErrors trims that trailing separator and
        // throws only when the buffer holds more than the separator.
        StringBuilder errorBuffer = new StringBuilder();

        commonRuntimeValidate(errorBuffer);

        if (pluginFunctions != null) {
            pluginFunctions.runtimeValidateActivate(validationContext, activating, errorBuffer);
        }

        if (parallelRegionQueues != null) {
            parallelRegionQueues.runtimeValidateActivate(activating, errorBuffer);
        }

        // Throw if we have any errors
        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    /**
     * Same checks as activation, but the nested validators also receive the previous
     * configuration's counterparts, which may be null.
     */
    void runtimeValidateReplace(StreamBaseSpecific prevStreamBaseSpecific, ValidationContext validationContext,
            DTMConfigDesc deactivating, DTMConfigDesc activating) throws ConfigurationException {
        BasicUtils.assertNotNull("prevStreamBaseSpecific", prevStreamBaseSpecific);
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("deactivating", deactivating);
        BasicUtils.assertNotNull("activating", activating);

        StringBuilder errorBuffer = new StringBuilder();

        commonRuntimeValidate(errorBuffer);

        if (pluginFunctions != null) {
            pluginFunctions.runtimeValidateReplace(prevStreamBaseSpecific.pluginFunctions, validationContext,
                    deactivating, activating, errorBuffer);
        }

        if (parallelRegionQueues != null) {
            parallelRegionQueues.runtimeValidateReplace(prevStreamBaseSpecific.parallelRegionQueues, deactivating,
                    activating, errorBuffer);
        }

        // Throw if we have any errors
        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    /**
     * Only checks its arguments; it never adds errors or throws.
     */
    void runtimeValidateDeactivate(ValidationContext validationContext, DTMConfigDesc deactivating) {
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("deactivating", deactivating);

        // Nothing further to validate on deactivation.
    }

    /**
     * Shared by the activate and replace validations: decryption checks on parameters and
     * constants, then the data area audit.
     */
    private void commonRuntimeValidate(StringBuilder errorBuffer) {
        // Check that any encrypted params are valid
        if (operatorParameters != null) {
            for (java.util.Map.Entry<String, Object> ent : operatorParameters.entrySet()) {
                try {
                    // The decrypted result is discarded; the call only tests that an encrypted
                    // value can be decrypted, and a SecurityRuntimeException becomes an error
                    // naming the key.
                    MasterSecretManager.getInstance().decryptIfNeeded((String) ent.getValue());
                } catch (SecurityRuntimeException e) {
                    errorBuffer.append(MessageFormat.format(
                            SBEngineMessageBundle.SB_SPECIFIC_BAD_PARAM_ENCRYPTION, ent.getKey()));
                    errorBuffer.append(", ");
                }
            }
        }

        // Check that any encrypted constants are valid
        if (constantsOverwrite != null) {
            for (java.util.Map.Entry<String, Object> ent : constantsOverwrite.entrySet()) {
                try {
                    MasterSecretManager.getInstance().decryptIfNeeded((String) ent.getValue());
                } catch (SecurityRuntimeException e) {
                    errorBuffer.append(MessageFormat.format(
                            SBEngineMessageBundle.SB_SPECIFIC_BAD_CONSTANT_ENCRYPTION, ent.getKey()));
                    errorBuffer.append(", ");
                }
            }
        }

        // Runs even when earlier checks failed, so one exception can report both encryption and
        // directory problems.
        auditDataAreaPath(errorBuffer);
    }

    /**
     * Adds nothing when the directory already exists with full access, or when it is missing but
     * can be created.
     */
    private void auditDataAreaPath(StringBuilder errorBuffer) {
        Path path = getDataAreaPath();
        // A missing directory is created and then deleted, so validation proves it can be created
        // without leaving it behind; activateDataArea creates it for good.
        if (!path.toFile().exists()) {
            try {
                // Test whether the directory can be created, then remove it again
                Files.createDirectories(path);
                Files.delete(path);
            } catch (IOException e) {
                errorBuffer.append(MessageFormat.format(
                        SBEngineMessageBundle.SB_SPECIFIC_DATA_AREA_CREATE_ERROR, dataAreaPath, e));
                errorBuffer.append(", ");
            }
        } else {
            // The four checks are independent, so one path can add several messages; for example,
            // an existing regular file is at least reported as not a directory.
            if (!Files.isDirectory(path)) {
                errorBuffer.append(MessageFormat.format(
                        SBEngineMessageBundle.SB_SPECIFIC_DATA_AREA_NOT_DIRECTORY, dataAreaPath));
                errorBuffer.append(", ");
            }
            if (!Files.isReadable(path)) {
                errorBuffer.append(MessageFormat.format(
                        SBEngineMessageBundle.SB_SPECIFIC_DATA_AREA_NO_READ, dataAreaPath));
                errorBuffer.append(", ");
            }
            if (!Files.isWritable(path)) {
                errorBuffer.append(MessageFormat.format(
                        SBEngineMessageBundle.SB_SPECIFIC_DATA_AREA_NO_WRITE, dataAreaPath));
                errorBuffer.append(", ");
            }
            if (!Files.isExecutable(path)) {
                errorBuffer.append(MessageFormat.format(
                        SBEngineMessageBundle.SB_SPECIFIC_DATA_AREA_NO_EXECUTE, dataAreaPath));
                errorBuffer.append(", ");
            }
        }
    }

    /**
     * The data area is resolved and created before the notifier receives the timeout and recompile
     * settings.
     */
    void onActivate(DTMConfigDesc activated) {
        BasicUtils.assertNotNull("activated", activated);

        activateDataArea();
        StreamBaseEngineConfigurationNotifier.setArtifactServiceWaitTime(artifactWaitTimeoutMilliseconds);
        StreamBaseEngineConfigurationNotifier.setRecompileBehavior(recompileBehavior);

        if (pluginFunctions != null) {
            pluginFunctions.onActivate(activated);
        }
    }

    /**
     * If the new configuration has plugin functions, they handle the replacement against the old
     * ones, which may be null. If only the old configuration had them, they are deactivated. If
     * neither had them, nothing is forwarded.
     */
    void onReplace(StreamBaseSpecific prevStreamBaseSpecific, DTMConfigDesc deactivated, DTMConfigDesc activated) {
        BasicUtils.assertNotNull("prevStreamBaseSpecific", prevStreamBaseSpecific);
        BasicUtils.assertNotNull("deactivated", deactivated);
        BasicUtils.assertNotNull("activated", activated);

        activateDataArea();
        StreamBaseEngineConfigurationNotifier.setArtifactServiceWaitTime(artifactWaitTimeoutMilliseconds);
        StreamBaseEngineConfigurationNotifier.setRecompileBehavior(recompileBehavior);

        if (pluginFunctions != null) {
            pluginFunctions.onReplace(prevStreamBaseSpecific.pluginFunctions, deactivated, activated);
        } else if (prevStreamBaseSpecific.pluginFunctions != null) {
            prevStreamBaseSpecific.pluginFunctions.onDeactivate(deactivated);
        }
    }

    /**
     * Restores the class defaults rather than any earlier configuration's values.
     */
    void onDeactivate(DTMConfigDesc deactivated) {
        BasicUtils.assertNotNull("deactivated", deactivated);

        // The data area is left in place.

        StreamBaseEngineConfigurationNotifier.setArtifactServiceWaitTime(DEFAULT_ARTIFACT_WAIT_MILLISECONDS);
        StreamBaseEngineConfigurationNotifier.setRecompileBehavior(DEFAULT_RECOMPILE_BEHAVIOR);

        if (pluginFunctions != null) {
            pluginFunctions.onDeactivate(deactivated);
        }
    }

    /**
     * An absolute dataAreaPath is returned unchanged. A relative one is joined under the engine
     * data area property; for example, a property of /opt/node and the default "engine-data-area"
     * give /opt/node/engine-data-area.
     */
    Path getDataAreaPath() {
        Path path = Paths.get(dataAreaPath);
        if (!path.isAbsolute()) {
            // Relative paths get attached to the base engine data area
            String engineDataArea = System.getProperty("com.tibco.ep.dtm.engine.data.area");
            // Only checked when assertions are enabled; otherwise a missing property reaches
            // Paths.get as null, which throws NullPointerException.
            assert engineDataArea != null : "com.tibco.ep.dtm.engine.data.area";
            path =  Paths.get(engineDataArea, dataAreaPath);
        }

        return path;
    }

    /**
     * The resolved path is given to the notifier even if creating the directory then fails.
     */
    private void activateDataArea() {
        Path path = getDataAreaPath();
        StreamBaseEngineConfigurationNotifier.setEngineDataAreaPath(path);

        // createDirectories also creates any missing parents. On IOException the failure surfaces
        // only as an AssertionError when assertions are enabled; otherwise the exception is
        // dropped.
        if (!Files.exists(path)) {
            try {
                Files.createDirectories(path);
            } catch (IOException e) {
                // Cannot propagate this error from here, so just assert so it can be tracked down.
                assert false : MessageFormat.format(
                        SBEngineMessageBundle.SB_SPECIFIC_DATA_AREA_INTERNAL_CREATE_ERROR, path, e);
            }
        }
    }
}
