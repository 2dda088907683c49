/*
 * Checks the ParameterSettingsGroup rules: names are unique across configurations, includes
 * resolve within and across activations, include cycles and values that cannot be decrypted are
 * refused, and deactivation is refused while another configuration still includes the settings.
 */
package enginehost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ParameterSettingsTest extends HostTestSupport {

    @Test
    void deactivationIsRefusedWhileAnotherConfigurationIncludesThem() throws Exception {
        host("activate", file("base-params", "ParameterSettingsGroup = { parameterSettings = { baseSet = { parameters = { a = 1 } } } }"),
             "activate", file("using-params", "ParameterSettingsGroup = { parameterSettings = { userSet = { includes = [ baseSet ] } } }"));

        // using-params includes baseSet, so base-params cannot be deactivated first.
        String out = host("deactivate", "base-params");

        assertEquals(1, status);
        assertTrue(out.contains("deactivate refused: base-params: baseSet: Parameter settings baseSet are still included by"), out);

        // In the reverse order, both deactivations succeed in one call.
        out = host("deactivate", "using-params", "deactivate", "base-params");

        assertEquals(0, status, out);
    }

    @Test
    void namesAreUniqueAcrossConfigurations() throws Exception {
        String out = host("activate", file("owner", "ParameterSettingsGroup = { parameterSettings = { taken = {} } }"),
                          "activate", file("intruder", "ParameterSettingsGroup = { parameterSettings = { taken = {} } }"));

        assertTrue(out.contains("taken: Parameter settings taken already exist, owned by configuration (owner, " + TYPE), out);
    }

    @Test
    void includesMustExistAndFormNoCycleAndValuesMustDecode() throws Exception {
        // One configuration holds a two-entry cycle, a missing include and a value that cannot be
        // decrypted, and all three are reported.
        String out = host("activate", file("broken-params", """
                ParameterSettingsGroup = { parameterSettings = {
                  cycleA = { includes = [ cycleB ] }
                  cycleB = { includes = [ cycleA ] }
                  lonely = { includes = [ missingSet ], parameters = { secret = "ENC(***)" } }
                } }"""));

        // The cycle is reported starting from cycleB and leading back to it.
        assertTrue(out.contains("Parameter settings include cycle: cycleB -> cycleA -> cycleB"), out);
        assertTrue(out.contains("Included parameter settings missingSet not found"), out);
        assertTrue(out.contains("Parameter secret cannot be decrypted"), out);
    }

    @Test
    void anIncludeOfTheSameActivationIsFound() throws Exception {
        // early includes late, which is declared after it in the same file, and the include still
        // resolves.
        String out = host("activate", file("same-activation", """
                ParameterSettingsGroup = { parameterSettings = { early = { includes = [ late ] }, late = {} } }"""),
                "deactivate", "same-activation");

        assertEquals(0, status, out);
    }
}
