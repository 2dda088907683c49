/*
 * Drives Host.run from tests as its command line would, for engine E1 with an engine folder under
 * each test's temporary directory. file writes a configuration; host and run call Host.run and
 * keep its exit status in status; read returns a generated file. deactivateAll clears active
 * versions after every test so that static engine state does not leak into the next one.
 */
package enginehost;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.switchconfig.Version;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the host stand-in as its command line does, for engine E1 in a folder of the test's own.
 */
abstract class HostTestSupport {
    /**
     * Type of engine configurations: the default type for file and the type named in ownership
     * messages.
     */
    static final String TYPE = "com.tibco.ep.streambase.configuration.sbengine";

    @TempDir
    Path dir;
    /**
     * Exit status of the latest run only; a host call with many verbs leaves one status for all of
     * them.
     */
    int status;

    /**
     * Writes a configuration file of the given type and returns its path.
     */
    Path file(String name, String type, String configuration) throws IOException {
        // nanoTime makes each file name unique and gives each write a new version string, so two
        // files named paired are a replacement rather than a clash of file names.
        Path file = dir.resolve(name + "-" + System.nanoTime() + ".conf");
        Files.writeString(file, "name = \"" + name + "\"\nversion = \"" + System.nanoTime() + "\"\ntype = \""
                + type + "\"\nconfiguration = {\n" + configuration + "\n}\n");
        return file;
    }

    Path file(String name, String configuration) throws IOException {
        return file(name, TYPE, configuration);
    }

    /**
     * Runs the host with the engine options, then the given options and verbs; returns its output.
     */
    String host(Object... args) {
        // The engine options come first, then the caller's verbs in order; Path arguments are
        // turned into their string form.
        List<String> command = new ArrayList<>(List.of("--engine", "E1", "--folder", dir.resolve("engine").toString()));
        for (Object arg : args) {
            command.add(arg.toString());
        }
        return run(command.toArray(new String[0]));
    }

    /**
     * Runs the host with exactly these arguments; returns its output.
     */
    String run(String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured as UTF-8 with autoflush, so all text is present when run returns.
        status = Host.run(args, new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    String read(String fileName) throws IOException {
        return Files.readString(dir.resolve("engine").resolve(fileName));
    }

    /**
     * Deactivates what the test left active, those others include last.
     */
    @AfterEach
    void deactivateAll() {
        // Deactivation is refused while another configuration includes the one being deactivated,
        // so repeated passes let a refused configuration go once its includers are gone.
        for (int pass = 0; pass < 5; pass++) {
            for (Version version : ManagedObject.extent(Version.class)) {
                if (version.state == Version.State.Active) {
                    // Deactivated by group id, which is the name written by file.
                    host("deactivate", version.groupId);
                }
            }
        }
    }
}
