/*
 * Serves the claim admin page over the JDK HttpServer. Each request's query string and form body
 * are merged into one parameter map, and the password parameter is compared with the configured
 * one. Only after that check may a remove parameter delete a claim through ClaimManager, and then
 * the table of all claims is rendered. Each Remove button is a form that posts the password back
 * in a hidden field, so the panel keeps no session between requests.
 */
package com.example.claimmod;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The admin web panel, on the JDK's HTTP server. Every request carries the password (from the login
 * form, or as ?password= in the URL); the page lists every claim and removes one by its id.
 */
public class ClaimAdminWebServer {
    private static final String LOGIN_FORM = "<html><body><h1>ClaimMod Admin</h1><form method=\"post\" action=\"/\">"
            + "Password: <input type=\"password\" name=\"password\"> <button>Log in</button></form></body></html>";

    private final int port;
    private final String password;
    /**
     * Null until start succeeds and again after stop, so stop after a failed start, or a second
     * stop, does nothing.
     */
    private HttpServer server;

    public ClaimAdminWebServer(int port, String password) {
        this.port = port;
        this.password = password;
    }

    public void start() {
        try {
            // The address has no host, so the wildcard address is bound, and backlog 0 lets the
            // JDK choose its default. An IOException such as a port already in use is only logged
            // and leaves server null.
            server = HttpServer.create(new InetSocketAddress(port), 0);
            // The "/" context matches every request path, so all requests reach handle.
            server.createContext("/", this::handle);
            server.start();
            System.out.println("[ClaimMod] Admin web panel listening on port " + port);
        } catch (IOException e) {
            System.out.println("[ClaimMod] Could not start the admin web panel on port " + port + ": " + e);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.out.println("[ClaimMod] Admin web panel stopped.");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        // The body is read for every method; a GET gives an empty string.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The body comes after the query, so for a repeated key the body's value wins. For
        // example, "?password=a" with body "password=b" gives "b". Empty pieces and pieces such as
        // "=x" have no '=' after position 0 and are skipped.
        for (String pair : ((query != null ? query : "") + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            // The query is taken raw so that each piece is decoded exactly once; URLDecoder also
            // turns '+' into a space.
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        if (!password.equals(params.get("password"))) {
            send(exchange, 401, LOGIN_FORM);
            return;
        }
        String notice = "";
        if (params.containsKey("remove")) {
            // Preset to "not found" and replaced only on success. The id is escaped because it
            // echoes the request.
            notice = "<p>Claim #" + escape(params.get("remove")) + " not found.</p>";
            for (Claim c : ClaimManager.getAllClaims()) {
                // Ids are compared as text, so "01" matches no claim. Passing the claim's own
                // owner satisfies removeClaim's owner check. The loop walks the copy-on-write
                // snapshot taken when it began, so the removal does not disturb it.
                if (String.valueOf(c.getId()).equals(params.get("remove")) && ClaimManager.removeClaim(c.getId(), c.getOwner())) {
                    notice = "<p>Claim #" + c.getId() + " removed.</p>";
                    System.out.println("[ClaimMod] Admin web panel removed claim #" + c.getId());
                }
            }
        }
        // The trailing "" adds an empty header above the Remove buttons.
        StringBuilder page = new StringBuilder("<html><body><h1>ClaimMod Admin</h1>" + notice + "<table border=\"1\"><tr><th>"
                + String.join("</th><th>", "ID", "Owner", "Dimension", "Corners", "Size", "Level", "Trusted", "") + "</th></tr>");
        // The list is read after any removal, so a removed claim is not shown.
        for (Claim c : ClaimManager.getAllClaims()) {
            page.append(String.format("<tr><td>%d</td><td>%s</td><td>%s</td><td>(%d, %d) to (%d, %d)</td><td>%d</td><td>%d</td><td>%s</td><td>"
                    + "<form method=\"post\" action=\"/\"><input type=\"hidden\" name=\"password\" value=\"%s\"><input type=\"hidden\" name=\"remove\" "
                    + "value=\"%d\"><button>Remove</button></form></td></tr>", c.getId(), escape(c.getOwnerName()), c.getDimension(), c.getMinX(), c.getMinZ(),
                    c.getMaxX(), c.getMaxZ(), c.getSize(), c.getLevel(), escape(c.getTrustedList()), escape(password), c.getId()));
        }
        send(exchange, 200, page.append("</table></body></html>").toString());
    }

    /**
     * '&' is replaced first; otherwise the "&lt;" made from "<" would become "&amp;lt;".
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String html) throws IOException {
        // The length sent is the UTF-8 byte count, not the char count; "§" is one char but two
        // bytes. Closing the body stream ends the exchange.
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
