/*
 * Checks how StreamBaseEngine settings reach StreamBaseEngineConfigurationNotifier: activation
 * publishes them through its static getters, deactivation restores the defaults, and a refused
 * activation leaves them untouched. Because the getters are static, one test would see another's
 * settings if deactivateAll did not run between them.
 */
package enginehost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tibco.ep.streambase.configuration.sbengine.StreamBaseEngineConfigurationNotifier;
import com.tibco.ep.streambase.configuration.sbengine.StreamBaseSpecific.RecompileBehavior;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class EngineSettingsTest extends HostTestSupport {

    @Test
    void activationPublishesTheSettingsAndDeactivationPutsBackTheDefaults() throws Exception {
        host("activate", file("settings", """
                StreamBaseEngine = { streamBase = {
                  dataAreaPath = "data/area", artifactWaitTimeoutMilliseconds = 1234, recompileBehavior = REUSE
                } }"""));

        // The relative dataAreaPath is resolved against the engine folder given as --folder and
        // made absolute, and activation creates the directory.
        Path area = dir.resolve("engine").resolve("data/area").toAbsolutePath();
        assertEquals(area, StreamBaseEngineConfigurationNotifier.getEngineDataAreaPath());
        assertTrue(Files.isDirectory(area));
        assertEquals(1234, StreamBaseEngineConfigurationNotifier.getArtifactServiceWaitTime());
        assertEquals(RecompileBehavior.REUSE, StreamBaseEngineConfigurationNotifier.getRecompileBehavior());

        // deactivate takes only the configuration name.
        String out = host("deactivate", "settings");

        assertEquals(0, status, out);
        // After deactivation the defaults are back: a 20000 ms artifact wait and RECOMPILE.
        assertEquals(20000, StreamBaseEngineConfigurationNotifier.getArtifactServiceWaitTime());
        assertEquals(RecompileBehavior.RECOMPILE, StreamBaseEngineConfigurationNotifier.getRecompileBehavior());
    }

    @Test
    void auditRefusesABadDataAreaUndecodableValuesAndSmallQueues() throws Exception {
        // dataAreaPath points at a plain file named a-file in the engine folder, so the path
        // exists but is not a directory.
        Files.createDirectories(dir.resolve("engine"));
        Files.writeString(dir.resolve("engine").resolve("a-file"), "");
        // All four faults are in one file, and the single activation reports every one of them
        // rather than stopping at the first.
        String out = host("activate", file("bad-settings", """
                StreamBaseEngine = { streamBase = {
                  dataAreaPath = a-file
                  operatorParameters = { op = "ENC(!!)", plain = "ENC(b2s=)" }
                  constantsOverwrite = { k = "ENC(#)" }
                  parallelRegionQueues = { defaultInitialBufferSize = 32, defaultMaxBufferSize = 16 }
                } }"""));

        assertEquals(1, status);
        assertTrue(out.contains("Operator parameter op cannot be decrypted"), out);
        // plain's value decrypts, so it gets no message; op's value does not.
        assertTrue(!out.contains("Operator parameter plain"), out);
        assertTrue(out.contains("Constant k cannot be decrypted"), out);
        assertTrue(out.contains("Data area a-file is not a directory"), out);
        assertTrue(out.contains("default max buffer size 16 is less than the default initial buffer size 32"), out);
        // The refused activation published nothing, so the wait time is still the default.
        assertEquals(20000, StreamBaseEngineConfigurationNotifier.getArtifactServiceWaitTime());
    }

    @Test
    void auditRefusesADataAreaThatCannotBeCreated() throws Exception {
        Files.createDirectories(dir.resolve("engine"));
        Files.writeString(dir.resolve("engine").resolve("a-file"), "");
        // The path goes below a plain file, so the directory cannot be created.
        String out = host("activate", file("uncreatable", "StreamBaseEngine = { streamBase = { dataAreaPath = a-file/below } }"));

        assertTrue(out.contains("Data area a-file/below cannot be created"), out);
    }

    @Test
    void replacingTheSettingsPublishesTheNewOnes() throws Exception {
        // Activating the same name twice replaces the first version, and the newer value, 20, is
        // the one published.
        host("activate", file("replaced-settings", "StreamBaseEngine = { streamBase = { artifactWaitTimeoutMilliseconds = 10 } }"),
             "activate", file("replaced-settings", "StreamBaseEngine = { streamBase = { artifactWaitTimeoutMilliseconds = 20 } }"));

        assertEquals(20, StreamBaseEngineConfigurationNotifier.getArtifactServiceWaitTime());
    }
}
