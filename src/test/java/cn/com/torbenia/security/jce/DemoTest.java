/*
 * Each test copies classpath resources to fixed paths and runs one demo entry point with
 * System.err captured. It then reopens the key store the demo wrote and checks its aliases.
 * removeFiles deletes every path afterwards, because the next copy fails if its target already
 * exists.
 */
package cn.com.torbenia.security.jce;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Runs the demos on the test files, copied to the names they open in the working directory. Each
 * demo prints any exception's stack trace and goes on, so nothing may reach the error stream.
 */
public class DemoTest {
    static final String[] CERT_FILES = {"sm2.cer", "sm2root.cer", "sm2Root.p7b", "sm2pfx.p12"};
    static final String PFX = "D:\\temp\\CertTool\\SM2\\sm22.pfx";
    static final String TJKS = "D:\\cert\\newpfx.tjks";

    @After
    public void removeFiles() {
        // File.delete returns false for a missing file instead of throwing, so this cleanup works
        // after either test, whatever that test created.
        new File(PFX).delete();
        new File(TJKS).delete();
        for (String name : CERT_FILES) {
            new File("D:\\cert\\" + name).delete();
        }
    }

    static void copy(String resource, String name) throws Exception {
        // The target's folder must already exist; Files.copy neither creates it nor replaces an
        // existing file.
        Files.copy(ProviderTest.resource(resource), new File(name).toPath());
    }

    static void runWithoutErrors(Runnable demo) {
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // With autoflush on, everything printed reaches the buffer before it is compared.
        // Restoring the stream in finally keeps later errors visible even if the demo throws.
        System.setErr(new PrintStream(errors, true));
        try {
            demo.run();
        } finally {
            System.setErr(err);
        }
        assertEquals("", errors.toString());
    }

    static Set<String> aliases(String name, String type) throws Exception {
        KeyStore store = KeyStore.getInstance(type);
        try (FileInputStream in = new FileInputStream(name)) {
            // Both stores the demos write are opened with this password.
            store.load(in, "123456".toCharArray());
        }
        return new HashSet<>(Collections.list(store.aliases()));
    }

    @Test
    public void mainCopiesKeyEntriesAndAsksTheJsseProvider() throws Exception {
        copy("sm2pfx.p12", PFX);
        runWithoutErrors(() -> test.main(new String[0]));
        assertEquals(new HashSet<>(Arrays.asList("SM2_SIGN", "SM2_ENC", "SM2_SIGN_CERT", "SM2_ENC_CERT")),
                aliases(PFX, "TPKCS12"));
    }

    @Test
    public void main1111WalksThroughSm2() throws Exception {
        for (String name : CERT_FILES) {
            copy(name, "D:\\cert\\" + name);
        }
        runWithoutErrors(() -> test.main1111(new String[0]));
        assertEquals(new HashSet<>(Arrays.asList("tass", "tass2")), aliases(TJKS, "TJKS"));
    }
}
