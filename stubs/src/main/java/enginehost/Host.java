// Stand-in that plays the host runtime: it starts the plug-in, loads configuration files into
// versions, drives the configuration notifier and asks the generator for the engine's files.
package enginehost;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.switchconfig.ConfigurationException;
import com.kabira.platform.switchconfig.Version;
import com.tibco.ep.dtm.configuration.hocon.schema.SchemaInfoProvider;
import com.tibco.ep.dtm.configuration.hocon.util.ValidationException;
import com.tibco.ep.dtm.configuration.javaengine.JavaEngineComponentNotifier;
import com.tibco.ep.dtm.configuration.javaengine.JavaEngineConfigurationNotifier;
import com.tibco.ep.streambase.configuration.sbengine.SBDConfigGenerator;
import com.tibco.ep.streambase.configuration.sbengine.SBDConfigGenerator.ConfigOptions;
import com.tibco.ep.streambase.configuration.sbengine.SBDConfigGenerator.GenerateResult;
import com.tibco.ep.streambase.configuration.sbengine.StreamBaseEngineConfigurationNotifier;
import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;

public class Host {
    /**
     * A refused file, start or verb; the message says why.
     */
    static class RefusedException extends Exception {
        RefusedException(String message) {
            super(message);
        }
    }

    private final Map<String, JavaEngineConfigurationNotifier> notifiers = new HashMap<>();
    private final ConfigurationFileParser parser = new ConfigurationFileParser();
    private final ConfigOptions options = new ConfigOptions();
    private final PrintStream out;
    private Path folder;

    Host(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) {
        System.exit(run(args, System.out));
    }

    /**
     * Options, then verbs in order; 1 when any verb was refused, else 0.
     */
    public static int run(String[] args, PrintStream out) {
        Host host = new Host(out);
        String engineName = null;
        Path folder = null;
        int i = 0;
        try {
            for (; i < args.length && args[i].startsWith("--"); i += 2) {
                String value = args[i + 1];
                switch (args[i]) {
                    case "--engine": engineName = value; break;
                    case "--folder": folder = Paths.get(value); break;
                    case "--deploy-module": host.options.setDeployModuleName(value); break;
                    case "--deploy-container": host.options.setDeployContainerName(value); break;
                    case "--suspend": host.options.setSuspendContainers(Boolean.valueOf(value)); break;
                    case "--archive":
                        String[] pair = value.split("=", 2);
                        host.options.getStreamBaseArchiveCache().put(pair[0], pair[1]);
                        break;
                    default: throw new RefusedException("unknown option " + args[i]);
                }
            }
            host.start(engineName, folder);
        } catch (RefusedException | IOException | ArrayIndexOutOfBoundsException e) {
            out.println("start refused: " + e.getMessage());
            return 1;
        }
        boolean refused = false;
        for (; i < args.length; i++) {
            switch (args[i]) {
                case "activate": refused |= !host.activate(Paths.get(args[++i])); break;
                case "deactivate": refused |= !host.deactivate(args[++i]); break;
                case "generate": refused |= !host.generate(); break;
                default:
                    out.println("unknown verb " + args[i]);
                    refused = true;
            }
        }
        return refused ? 1 : 0;
    }

    void start(String engineName, Path folder) throws RefusedException, IOException {
        if (engineName != null) {
            System.setProperty("com.kabira.platform.engine.name", engineName);
            options.setEngineName(engineName);
        }
        if (folder != null) {
            if (!Files.exists(folder)) {
                Files.createDirectories(folder);
            }
            System.setProperty("com.tibco.ep.dtm.engine.data.area", folder.toAbsolutePath().toString());
        }
        for (SchemaInfoProvider provider : ServiceLoader.load(SchemaInfoProvider.class)) {
            for (String path : provider.getSchemaResourcePaths()) {
                InputStream in = Host.class.getClassLoader().getResourceAsStream(path);
                if (in == null) {
                    throw new RefusedException("missing schema resource " + path);
                }
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, ConfigValue> root : ConfigFactory.parseReader(reader).root().entrySet()) {
                        parser.addSchemaRoot(root.getKey(), (String) root.getValue().unwrapped());
                    }
                }
            }
        }
        for (JavaEngineComponentNotifier component : ServiceLoader.load(JavaEngineComponentNotifier.class)) {
            component.start(notifiers);
        }
        this.folder = folder;
        out.println("started engine " + engineName + ", notifiers for " + notifiers.keySet());
    }

    boolean activate(Path file) {
        Version version;
        try {
            version = parser.parse(file);
        } catch (RefusedException | ConfigException e) {
            out.println("activate refused: " + e.getMessage());
            return false;
        }
        Version old = findActive(version.groupId, version.groupKindId);
        JavaEngineConfigurationNotifier notifier = notifiers.get(version.groupKindId);
        try {
            if (notifier != null && old != null) {
                notifier.auditReplace(old, version);
            } else if (notifier != null) {
                notifier.auditActivate(version);
            }
        } catch (ConfigurationException e) {
            version.delete();
            out.println("activate refused: " + version.groupId + ": " + e.getMessage());
            return false;
        }
        if (old != null) {
            old.state = Version.State.Inactive;
        }
        version.state = Version.State.Active;
        if (notifier != null && old != null) {
            notifier.replaced(old, version);
        } else if (notifier != null) {
            notifier.activated(version);
        }
        out.println((old != null ? "replaced " : "activated ") + version.groupId + " version " + version.versionId);
        return true;
    }

    boolean deactivate(String name) {
        Version version = findActive(name, null);
        if (version == null) {
            out.println("deactivate refused: no active configuration " + name);
            return false;
        }
        JavaEngineConfigurationNotifier notifier = notifiers.get(version.groupKindId);
        try {
            if (notifier != null) {
                notifier.auditDeactivate(version);
            }
        } catch (ConfigurationException e) {
            out.println("deactivate refused: " + name + ": " + e.getMessage());
            return false;
        }
        version.state = Version.State.Inactive;
        if (notifier != null) {
            notifier.deactivated(version);
        }
        out.println("deactivated " + name);
        return true;
    }

    boolean generate() {
        try {
            if (folder != null) {
                options.setEngineInstanceFolder(folder);
            }
            GenerateResult result = new SBDConfigGenerator(options).generate();
            out.println("generated " + result.getSBConfFile());
            out.println("generated " + result.getSBDeployFile());
            out.println("engine system properties " + new TreeMap<>(result.getEngineSystemProperties()));
            out.println("listen port " + result.getSBListenPort());
            out.println("engine data area " + StreamBaseEngineConfigurationNotifier.getEngineDataAreaPath());
            out.println("artifact wait time " + StreamBaseEngineConfigurationNotifier.getArtifactServiceWaitTime());
            out.println("recompile behavior " + StreamBaseEngineConfigurationNotifier.getRecompileBehavior());
            return true;
        } catch (ValidationException | IOException e) {
            out.println("generate refused: " + e.getMessage());
            return false;
        }
    }

    /**
     * The Active version of that name, and of that type unless the type is null.
     */
    private static Version findActive(String name, String type) {
        for (Version version : ManagedObject.extent(Version.class)) {
            if (version.state == Version.State.Active && version.groupId.equals(name)
                    && (type == null || version.groupKindId.equals(type))) {
                return version;
            }
        }
        return null;
    }
}
