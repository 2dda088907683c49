/*
 * Checks that custom function names and plugin function aliases share one namespace per engine. A
 * second claim to a name is refused and the owning configuration is named, whether the clash is
 * across configurations or inside one.
 */
package enginehost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CustomFunctionTest extends HostTestSupport {

    @Test
    void namesAreUniqueAndPluginFunctionsAreRegisteredUnderTheirAlias() throws Exception {
        // All four activations run in one host call. The third reuses fn and the fourth reuses
        // pfAlias, so each is refused, and each message names the first owner, functions or
        // plugins.
        String out = host(
                "activate", file("functions", "CustomFunctionGroup = { customFunctions = { fn = { className = a.F } } }"),
                "activate", file("plugins", "StreamBaseEngine = { streamBase = { pluginFunctions = { java = { "
                        + "pf = { className = a.P, alias = pfAlias } } } } }"),
                "activate", file("functions-again", "CustomFunctionGroup = { customFunctions = { fn = { className = a.G } } }"),
                "activate", file("alias-again", "CustomFunctionGroup = { customFunctions = { pfAlias = { className = a.H } } }"));

        assertTrue(out.contains("activate refused: functions-again: fn: Custom function fn already exists, "
                + "owned by configuration (functions, " + TYPE), out);
        // A plugin alias blocks a later custom function of the same name, so aliases and function
        // names are checked together.
        assertTrue(out.contains("activate refused: alias-again: pfAlias: Custom function pfAlias already exists, "
                + "owned by configuration (plugins, " + TYPE), out);
    }

    @Test
    void pluginAliasesClashWithEachOtherAndWithCustomFunctionNames() throws Exception {
        // p2 and p3 share the alias twice, and p1's alias shared matches a custom function in the
        // same file.
        String out = host("activate", file("clashing-aliases", """
                CustomFunctionGroup = { customFunctions = { shared = { className = a.F } } }
                StreamBaseEngine = { streamBase = { pluginFunctions = { java = {
                  p1 = { className = a.P, alias = shared }
                  p2 = { className = a.P, alias = twice }
                  p3 = { className = a.P, alias = twice }
                } } } }"""));

        assertEquals(1, status);
        // The owner named is this same configuration, so clashes within one activation are found
        // too.
        assertTrue(out.contains("Custom function shared already exists, owned by configuration (clashing-aliases, "), out);
        assertTrue(out.contains("Custom function twice already exists, owned by configuration (clashing-aliases, "), out);
    }
}
