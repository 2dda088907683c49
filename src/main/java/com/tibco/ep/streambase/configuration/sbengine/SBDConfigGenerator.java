/*
 * Turns the active configuration held in managed objects into the files that a StreamBase engine
 * reads at start-up. The constructor requires an engine name and an instance folder in the
 * options. generate() gathers the engine's configuration objects, writes the conf file with
 * SBConfGenerator, and then writes the deploy file with SBDeployGenerator unless
 * isGenerateSBDeploy says otherwise. The lookup helpers scan every Version in the extent and keep
 * only active ones whose group kind equals the requested class's package name. Where a config
 * carries engine affinity, they keep it only if it applies to this engine. The merged engine
 * system properties and the client API port come back with both file paths in a GenerateResult.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.switchconfig.Config;
import com.kabira.platform.switchconfig.ConfigurationException;
import com.kabira.platform.switchconfig.Version;
import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.hocon.parser.EngineAffinityConfiguration;
import com.tibco.ep.dtm.configuration.hocon.util.FileUtils;
import com.tibco.ep.dtm.configuration.hocon.util.ValidationException;
import com.tibco.ep.dtm.configuration.javaengine.JavaEngine;
import com.tibco.ep.streambase.configuration.adapter.AdapterGroup;
import com.tibco.ep.streambase.configuration.adapter.JMSAdapter;
import com.tibco.ep.streambase.configuration.jdbcdatasource.JDBCDataSource;
import com.tibco.ep.streambase.configuration.jdbcdatasource.JDBCDataSourceGroup;
import com.tibco.ep.streambase.configuration.sbclientapilistener.ClientAPIListener;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SBDConfigGenerator {
    /**
     * The only state of the generator; generate and the lookup helpers read the engine name from
     * it to filter configurations by engine affinity.
     */
    private final ConfigOptions configOptions;

    /**
     * @param engineName           String
     * @param engineInstanceFolder Path
     * @throws ValidationException exception
     * @deprecated Use {@link #SBDConfigGenerator(ConfigOptions)} instead.
     */
    @Deprecated
    public SBDConfigGenerator(String engineName,
                              Path engineInstanceFolder)
            throws ValidationException {
        // setEngineName throws NullPointerException on a null name, and setEngineInstanceFolder
        // validates the folder, so bad arguments fail here before the delegated constructor's own
        // checks run.
        this(new ConfigOptions()
                .setEngineName(engineName)
                .setEngineInstanceFolder(engineInstanceFolder));
    }

    public SBDConfigGenerator(final ConfigOptions configOptions) throws ValidationException {
        Objects.requireNonNull(configOptions, "configOptions");

        // The ConfigOptions setters reject null, so a null here means the setter was never called;
        // both values must be present before generate can run.
        if (configOptions.getEngineName() == null) {
            throw new ValidationException(SBEngineMessageBundle.SBD_CONFIG_GENERATOR_ENGINE_NAME_REQUIRED);
        }
        if (configOptions.getEngineInstanceFolder() == null) {
            throw new ValidationException(SBEngineMessageBundle.SBD_CONFIG_GENERATOR_ENGINE_FOLDER_REQUIRED);
        }

        this.configOptions = configOptions;
    }

    /**
     * @return String
     * @deprecated Use {@link #getConfigOptions()}
     */
    @Deprecated
    public String getEngineName() {
        return configOptions.getEngineName();
    }

    /**
     * @return Path
     * @deprecated Use {@link #getConfigOptions()}
     */
    @Deprecated
    public Path getEngineInstanceFolder() {
        return configOptions.getEngineInstanceFolder();
    }

    /**
     * The options that affect the configuration generation.
     *
     * @return ConfigOptions
     */
    public ConfigOptions getConfigOptions() {
        return configOptions;
    }

    /**
     * Perform the generation step.
     *
     * @return generation result
     * @throws IOException         on error
     * @throws ValidationException on error
     */
    public GenerateResult generate()
            throws IOException, ValidationException {

        // The conf objects are gathered first because they also supply the engine system
        // properties and the listener port used below.
        SBConfObjects sbConfObjects = getConfObjectsForEngine();
        Path sbConfFile = new SBConfGenerator(sbConfObjects, configOptions.getEngineInstanceFolder()).generate();
        Path sbDeployFile = null;
        if (isGenerateSBDeploy()) {
            try {
                sbDeployFile = new SBDeployGenerator(getDeployObjectsForEngine(),
                                                     configOptions.getEngineInstanceFolder(),
                                                     configOptions.getStreamBaseArchiveCache()).generate();
            } catch (IOException | ValidationException e) {
                // If writing the deploy file fails, the conf file already written is removed so
                // that no half-generated output is left behind; the same exception is then
                // rethrown.
                FileUtils.removeAll(sbConfFile);
                throw e;
            }
        }

        // Engine configs are merged in the order getOrderedAffinityWithCurrentEngine produced
        // them, so for a duplicate key the value from the later config wins.
        Map<String, String> engineSystemProperties = new HashMap<>();
        for (JavaEngine engineConfig : sbConfObjects.getEngineConfigs()) {
            engineSystemProperties.putAll(engineConfig.getEngineSystemProperties());
        }

        final ClientAPIListener listener = sbConfObjects.getClientAPIListener();
        final int sbListenPort;
        // With no listener, or a listener without an address, the port is reported as 0.
        if ((listener != null) && (listener.apiListenerAddress != null)) {
            sbListenPort = listener.apiListenerAddress.portNumber;
        } else {
            sbListenPort = 0;
        }

        return new GenerateResult(sbDeployFile, sbConfFile, engineSystemProperties, sbListenPort);
    }

    /**
     * Subclasses override this to skip the deploy file; GenerateResult then returns null for it.
     */
    protected boolean isGenerateSBDeploy() {
        return true;
    }

    /**
     * Finds the one active configuration of the given class regardless of engine. A
     * ConfigurationException from the cardinality check is rewrapped as a ValidationException that
     * keeps only its message. Returns null when no active version holds a matching config.
     */
    protected <T extends Configuration> T getSingleton(Class<T> configClass)
            throws ValidationException {

        try {
            Configuration.checkCardinality(configClass, 1, null, null);
        } catch (ConfigurationException e) {
            throw new ValidationException(e.getMessage());
        }

        for (Version version : ManagedObject.extent(Version.class)) {
            // Configuration classes are matched to versions by package: a version's group kind
            // must equal the package name of the requested class, and only active versions count.
            if (version.groupKindId.equals(configClass.getPackage().getName()) && version.state.equals(Version.State.Active)) {
                for (Config config : version.getConfigs()) {
                    // isAssignableFrom also accepts subclasses of the requested class, and the
                    // same test makes the unchecked cast below hold.
                    if (configClass.isAssignableFrom(config.getClass())) {
                        return (T) config;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same search as getSingleton, but the cardinality check is scoped to this engine's name. A
     * config without engine affinity matches any engine and is returned at once.
     */
    protected <T extends Configuration> T getSingletonForEngine(Class<T> configClass)
            throws ValidationException {

        try {
            EngineAffinityConfiguration.checkEngineCardinality(configClass, configOptions.getEngineName(), 1, null, null);
        } catch (ConfigurationException e) {
            throw new ValidationException(e.getMessage());
        }

        for (Version version : ManagedObject.extent(Version.class)) {
            if (version.groupKindId.equals(configClass.getPackage().getName()) && version.state.equals(Version.State.Active)) {
                for (Config config : version.getConfigs()) {
                    if (configClass.isAssignableFrom(config.getClass())) {
                        if (!EngineAffinityConfiguration.class.isAssignableFrom(config.getClass())) {
                            return (T) config;
                        }

                        // Configs with engine affinity are returned only if they name this engine;
                        // the check also takes the version's group id, kind and version id.
                        if (EngineAffinityConfiguration.class.isAssignableFrom(config.getClass()) &&
                                ((EngineAffinityConfiguration) config).isAssociatedWithEngine(
                                        configOptions.getEngineName(), version.groupId, version.groupKindId, version.versionId)) {
                            return (T) config;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Collects every active config of the class that applies to this engine, keyed by the
     * version's group id. Unlike the singleton lookups there is no cardinality check. A second
     * match with the same group id replaces the first, and an empty map comes back when nothing
     * matches.
     */
    protected <T extends Configuration> Map<String, T> getAllForEngine(Class<T> configClass) {
        Map<String, T> allConfigs = new HashMap<>();
        for (Version version : ManagedObject.extent(Version.class)) {
            if (version.groupKindId.equals(configClass.getPackage().getName()) && version.state.equals(Version.State.Active)) {
                for (Config config : version.getConfigs()) {
                    if (configClass.isAssignableFrom(config.getClass())) {
                        if (!EngineAffinityConfiguration.class.isAssignableFrom(config.getClass())) {
                            allConfigs.put(version.groupId, (T) config);
                        }

                        if (EngineAffinityConfiguration.class.isAssignableFrom(config.getClass()) && (((EngineAffinityConfiguration) config).isAssociatedWithEngine(
                                configOptions.getEngineName(), version.groupId, version.groupKindId, version.versionId))) {
                            allConfigs.put(version.groupId, (T) config);
                        }
                    }
                }
            }
        }

        return allConfigs;
    }

    /**
     * Builds everything the conf file needs: ordered engine configs, the listener, adapters, data
     * sources and custom functions. Any ValidationException from the listener lookup stops
     * generation.
     */
    private SBConfObjects getConfObjectsForEngine() throws ValidationException {
        SBConfObjects sbConfObjects = new SBConfObjects();

        List<JavaEngine> allEngineConfigsForThisEngine = new ArrayList<>();
        // The list is an output parameter that the call fills with this engine's JavaEngine
        // configs in affinity order; the later merges in this class rely on that order.
        JavaEngine.getOrderedAffinityWithCurrentEngine(
                null, null, allEngineConfigsForThisEngine);
        sbConfObjects.setEngineConfigs(allEngineConfigsForThisEngine);

        ClientAPIListener listener = getSingletonForEngine(ClientAPIListener.class);
        sbConfObjects.setClientAPIListener(listener);
        sbConfObjects.setNonJMSAdapters(getAllForEngine(AdapterGroup.class));
        sbConfObjects.setJMSAdapters(getAllForEngine(JMSAdapter.class));

        // Standalone data sources are keyed by group id, while grouped ones are keyed by their own
        // names inside the group. A grouped source whose name equals an existing key replaces it.
        Map<String, JDBCDataSource> allDataSources = new HashMap<>();
        allDataSources.putAll(getAllForEngine(JDBCDataSource.class));
        for (Map.Entry<String, JDBCDataSourceGroup> entry : getAllForEngine(JDBCDataSourceGroup.class).entrySet()) {
            JDBCDataSourceGroup dataSourceGroup = entry.getValue();
            for (Map.Entry<String, Object> ent : dataSourceGroup.jdbcDataSources.entrySet()) {
                // The group's values are cast to JDBCDataSource; any other value type would raise
                // ClassCastException.
                allDataSources.put(ent.getKey(), (JDBCDataSource) ent.getValue());
            }
        }
        sbConfObjects.setJDBCDataSources(allDataSources);

        // Functions from CustomFunctionGroup configs go in first, and plugin functions from the
        // engine config are added after them.
        Map<String, CustomFunction> allCustomFunctions = new HashMap<>();
        for (Map.Entry<String, CustomFunctionGroup> entry : getAllForEngine(CustomFunctionGroup.class).entrySet()) {
            CustomFunctionGroup cfg = entry.getValue();
            for (Map.Entry<String, Object> ent : cfg.customFunctions.entrySet()) {
                allCustomFunctions.put(ent.getKey(), (CustomFunction) ent.getValue());
            }
        }
        StreamBaseSpecific sb = null;
        // The loop does not stop at the first match, so the last StreamBaseEngine in affinity
        // order with a non-null streamBase section is the one used.
        for (JavaEngine engineConfig : sbConfObjects.getEngineConfigs()) {
            if (engineConfig instanceof StreamBaseEngine &&
                    ((StreamBaseEngine) engineConfig).streamBase != null) {
                sb = ((StreamBaseEngine) engineConfig).streamBase;
            }
        }
        // Each level of the plugin function path may be absent, so each is checked before use.
        if (sb != null &&
                sb.pluginFunctions != null &&
                sb.pluginFunctions.java != null) {
            // A Java plugin function with the same name as a grouped custom function replaces it.
            for (Map.Entry<String, Object> ent : sb.pluginFunctions.java.entrySet()) {
                allCustomFunctions.put(ent.getKey(), (CustomFunction) ent.getValue());
            }
        }
        sbConfObjects.setCustomFunctions(allCustomFunctions);

        return sbConfObjects;
    }

    /**
     * Combines the deploy settings from the options with this engine's event flow deployments and
     * parameter settings groups; the group-id keys are dropped and only the values are passed on.
     */
    private SBDeployObjects getDeployObjectsForEngine() {
        SBDeployObjects sbDeployObjects = new SBDeployObjects();
        sbDeployObjects.setDeployModuleName(configOptions.getDeployModuleName());
        sbDeployObjects.setDeployContainerName(configOptions.getDeployContainerName());
        // This is a Boolean that stays null when never set, and null is passed through unchanged.
        sbDeployObjects.setSuspendContainers(configOptions.isSuspendContainers());

        sbDeployObjects.setEventFlowDeployments(getAllForEngine(EventFlowDeployment.class).values());
        sbDeployObjects.setParameterSettingsGroups(getAllForEngine(ParameterSettingsGroup.class).values());

        return sbDeployObjects;
    }

    /**
     * Result of a generation step.
     */
    public class GenerateResult {
        /**
         * Null when isGenerateSBDeploy returned false.
         */
        private final Path sbDeployFile;
        private final Path sbConfFile;
        private final Map<String, String> engineSystemProperties;
        /**
         * 0 when no client API listener address is configured.
         */
        private final int sbListenPort;

        /**
         * Only generate builds results; as an inner class, each result also holds a reference to
         * its generator.
         */
        private GenerateResult(Path sbDeployFile,
                               Path sbConfFile,
                               Map<String, String> engineSystemProperties,
                               int sbListenPort) {
            this.sbDeployFile = sbDeployFile;
            this.sbConfFile = sbConfFile;
            this.engineSystemProperties = engineSystemProperties;
            this.sbListenPort = sbListenPort;
        }

        public Path getSBDeployFile() {
            return sbDeployFile;
        }

        public Path getSBConfFile() {
            return sbConfFile;
        }

        /**
         * Returns the map that generate built, not a copy.
         */
        public Map<String, String> getEngineSystemProperties() {
            return engineSystemProperties;
        }

        public int getSBListenPort() {
            return sbListenPort;
        }
    }

    /**
     * Class that encapsulates the options affecting configuration generation.
     */
    public static class ConfigOptions {
        private String engineName;
        private Path engineInstanceFolder;
        private String deployModuleName;
        /**
         * Defaults to "default", and the setter maps null back to it, so the getter never returns
         * null.
         */
        private String deployContainerName = "default";
        /**
         * A Boolean rather than a boolean, so null can mean the option was never set.
         */
        private Boolean suspendContainers;
        /**
         * Starts empty, and the setter rejects null, so the deploy generator always receives a
         * map.
         */
        private Map<String, String> streamBaseArchiveCache = new HashMap<>();

        public ConfigOptions setEngineName(String engineName) {
            this.engineName = Objects.requireNonNull(engineName, "engineName");
            return this;
        }

        public String getEngineName() {
            return engineName;
        }

        public ConfigOptions setEngineInstanceFolder(Path engineInstanceFolder) throws ValidationException {
            Objects.requireNonNull(engineInstanceFolder, "engineInstanceFolder");
            // The folder is validated before it is stored, so a failing path leaves the previous
            // value in place.
            FileUtils.validateFolderPath(engineInstanceFolder);

            this.engineInstanceFolder = engineInstanceFolder;
            return this;
        }

        public Path getEngineInstanceFolder() {
            return engineInstanceFolder;
        }

        public ConfigOptions setDeployModuleName(String deployModuleName) {
            this.deployModuleName = deployModuleName;
            return this;
        }

        public String getDeployModuleName() {
            return deployModuleName;
        }

        public ConfigOptions setDeployContainerName(String deployContainerName) {
            // Passing null resets the container name to the default instead of clearing it.
            this.deployContainerName = (deployContainerName == null) ? "default" : deployContainerName;
            return this;
        }

        public String getDeployContainerName() {
            return deployContainerName;
        }

        public ConfigOptions setSuspendContainers(Boolean suspendContainers) {
            this.suspendContainers = suspendContainers;
            return this;
        }

        public Boolean isSuspendContainers() {
            return suspendContainers;
        }

        public ConfigOptions setStreamBaseArchiveCache(Map<String, String> archiveCache) {
            this.streamBaseArchiveCache = Objects.requireNonNull(archiveCache, "streamBaseArchiveCache");
            return this;
        }

        public Map<String, String> getStreamBaseArchiveCache() {
            return streamBaseArchiveCache;
        }
    }
}
