/*
 * Tests HTTPDataHandler's GET and POST against a loopback server. A refused connection and an
 * error status both give null. The method passed to PostHTTPData is the one the server receives.
 * The signed-in user's app token goes in x-access-token and its sensor token in Authorization,
 * depending on the call.
 */
package br.com.alrilix.irrigatorpro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.alrilix.irrigatorpro.model.User;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPDataHandlerTest {

    @After
    public void tearDown() {
        // The second test stores a user on the shared AppDelegate; clearing it keeps that user out
        // of other tests.
        AppDelegate.setInstance(null);
    }

    @Test
    public void refusedConnectionGivesNull() throws Exception {
        // Binding port 0 takes a free loopback port, and closing it at once leaves nothing
        // listening there, so both calls meet a refused connection.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        String url = "http://127.0.0.1:" + port + "/api/v1/farms";

        HTTPDataHandler hh = new HTTPDataHandler();
        assertNull(hh.GetHTTPData(url, false));
        assertNull(hh.PostHTTPData(url, new JSONObject(), AppDelegate.getPostMethod()));
    }

    @Test
    public void sendsMethodTokenAndBodyAndFailsOnErrorStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // The reply echoes what arrived. A header that was not sent shows as "null" through
            // string concatenation, and an empty body leaves a trailing space.
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("x-access-token")
                    + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + body.toString("UTF-8");
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // Only the path /missing answers 404, to check that an error status gives null even
            // though a body is sent.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        try {
            User user = new User();
            user.setToken("app-token");
            user.setTrellisToken("Bearer sensor-token");
            AppDelegate.getInstance().setUser(user);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            HTTPDataHandler hh = new HTTPDataHandler();

            // PostHTTPData with the delete method sends DELETE with the JSON body and the app
            // token, and no Authorization header.
            assertEquals("DELETE app-token null {\"id\":3}",
                    hh.PostHTTPData(base + "/entries", new JSONObject().put("id", 3), AppDelegate.getDeleteMethod()));
            // GetHTTPData with true sends the sensor token as Authorization and no app token.
            assertEquals("GET null Bearer sensor-token ", hh.GetHTTPData(base + "/sensors", true));
            assertNull(hh.GetHTTPData(base + "/missing", false));
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop(0);
        }
    }
}
