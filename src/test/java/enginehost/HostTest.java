package enginehost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HostTest extends HostTestSupport {

    @Test
    void activatesTheExampleAndGeneratesBothFiles() throws Exception {
        String out = host("activate", "example/engine.conf", "activate", "example/deploy.conf", "generate");

        assertEquals(0, status, out);
        assertTrue(out.contains("engine system properties {example.mode=try}"), out);
        assertTrue(out.contains("artifact wait time 5000"), out);
        assertTrue(read("bundle.sbconf").contains("<param name=\"now-implementation\" value=\"system\"/>"));
        assertTrue(read("deploy.sbdeploy").contains("<application container=\"default\" dequeue=\"ENABLED\" "
                + "enqueue=\"ENABLED\" module=\"com.example.Hello\" suspend=\"false\"/>"));
    }
}
