/*
 * Checks that generate refuses to run without an engine name or a usable folder. It also refuses
 * when more than one ClientAPIListener applies to the engine, and then no bundle is written.
 */
package enginehost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class GeneratorErrorsTest extends HostTestSupport {

    @Test
    void refusesWithoutEngineNameOrUsableFolder() throws Exception {
        Files.writeString(dir.resolve("a-file"), "");

        // run is used instead of host so that the default --engine and --folder options are left
        // out.
        String noName = run("--folder", dir.toString(), "generate");
        String noFolder = run("--engine", "E1", "generate");
        String badFolder = run("--engine", "E1", "--folder", dir.resolve("a-file").toString(), "generate");

        // status holds only the result of the last run, the one with the bad folder.
        assertEquals(1, status);
        assertTrue(noName.contains("generate refused: An engine name is required"), noName);
        assertTrue(noFolder.contains("generate refused: An engine instance folder is required"), noFolder);
        assertTrue(badFolder.contains("generate refused: Not a folder"), badFolder);
    }

    @Test
    void refusesTwoClientAPIListenersForTheEngine() throws Exception {
        // listener-one names no engine and still counts for E1, alongside listener-two, which
        // names E1.
        String type = "com.tibco.ep.streambase.configuration.sbclientapilistener";
        String out = host("activate", file("listener-one", type, "ClientAPIListener = {}"),
                          "activate", file("listener-two", type, "ClientAPIListener = { associatedWithEngines = [ E1 ] }"),
                          "generate");

        assertTrue(out.contains("generate refused: 2 active ClientAPIListener configurations for engine E1"), out);
        // The refusal happens before bundle.sbconf is written.
        assertFalse(Files.exists(dir.resolve("engine/bundle.sbconf")));
    }
}
