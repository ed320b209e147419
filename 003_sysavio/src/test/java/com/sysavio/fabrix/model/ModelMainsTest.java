/*
 * Runs the main methods of four request and reply model classes and compares what each prints to
 * System.out with the expected XML. printed() swaps System.out for an in-memory UTF-8 stream
 * around the call and strips the XML declaration from the captured text.
 */
package com.sysavio.fabrix.model;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ModelMainsTest {

    private static String printed(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on and the charset is UTF-8, so every byte is in the buffer and decodes
        // with the charset it was written in.
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            main.run();
        } finally {
            // The original stream is restored in finally, so a main that throws does not leave
            // later tests writing into the buffer.
            System.setOut(out);
        }
        // The lazy .*? ends at the first ?>, so each declaration is removed separately and the
        // text between them is kept.
        return bytes.toString(StandardCharsets.UTF_8).replaceAll("<\\?xml.*?\\?>", "");
    }

    @Test
    public void theMainsPrintTheirXml() {
        assertEquals("<delete_assets><type>0</type><assets><id>provider.example/TaurusAsset1</id><id>1344441412604</id>"
                + "</assets></delete_assets>", printed(() -> DeleteAssetsRequest.main(new String[0])));
        assertEquals("<delete_assets_reply><assets><asset><id>1344441412604</id><status>404</status></asset>"
                + "<asset><id>provider.example-THRC0000000000001000</id><status>200</status></asset></assets></delete_assets_reply>",
                printed(() -> DeleteAssetsResponse.main(new String[0])));
        assertEquals("<createCBRasset_reply><task_id>149</task_id></createCBRasset_reply>",
                printed(() -> CreateCBRAssetResponse.main(new String[0])));
        assertEquals("<createABRasset_reply><task_id>149</task_id></createABRasset_reply>",
                printed(() -> CreateABRAssetResponse.main(new String[0])));
    }
}
