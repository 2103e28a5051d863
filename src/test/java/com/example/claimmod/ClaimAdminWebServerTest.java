/*
 * Tests the admin panel end to end on a free port. It starts a DedicatedServer with the panel
 * enabled, creates Alice's claim and posts forms over HTTP. The checks are: a wrong password gets
 * 401, the right one lists the claim, a remove deletes it from the page and from ClaimManager, and
 * after stop the port refuses connections.
 */
package com.example.claimmod;

import net.minecraft.server.dedicated.DedicatedServer;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class ClaimAdminWebServerTest {
    private static HttpURLConnection post(int port, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
        // setDoOutput makes the request a POST with the form as its body. It is sent when the
        // response code or stream is first read.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    @Test
    void panelNeedsPasswordListsAndRemovesClaims() throws Exception {
        int port;
        // Port 0 asks the OS for a free port, which is released at once so the panel can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        DedicatedServer server = ClaimModTest.start("enableWebPanel=true", "webPanelPort=" + port, "webPanelPassword=s3cret");
        ClaimModTest.run(ClaimModTest.ALICE_CLAIM);
        assertEquals(401, post(port, "password=wrong").getResponseCode());
        String page = new String(post(port, "password=s3cret").getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("<td>Alice</td>") && page.contains("(0, 0) to (9, 4)"), page);
        page = new String(post(port, "password=s3cret&remove=1").getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("Claim #1 removed") && !page.contains("<td>Alice</td>"), page);
        assertTrue(ClaimManager.getAllClaims().isEmpty());
        // (1, 64, 1) was inside the removed claim, so Bob's break is no longer cancelled.
        assertFalse(server.run("Bob break 1 64 1").contains("(cancelled)"));
        server.run("stop");
        // With the panel stopped, the connection is refused, and that ConnectException is an
        // IOException.
        assertThrows(IOException.class, () -> post(port, "password=s3cret").getResponseCode());
    }
}
