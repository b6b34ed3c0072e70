// Stand-in for the crash report server, which cannot be had: it takes the agent's reports on
// POST /cpi/crash, keeps their bodies, and answers {"en":0} when it can read a report.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashServer {

    /** The bodies of the reports it could read, in the order received. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    private CrashServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cpi/crash", this::handle);
    }

    public static CrashServer start(int port) throws IOException {
        CrashServer s = new CrashServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(405, -1);
            ex.close();
            return;
        }
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        String body = buf.toString("UTF-8");

        // A report is a JSON array of payloads, or an object for an agent-internal error ("sdkcatch").
        int en;
        try {
            Object json = JSON.parse(body);
            en = json instanceof JSONArray || json instanceof JSONObject ? 0 : 1;
        } catch (RuntimeException e) {
            en = 1;
        }
        if (en == 0) {
            received.add(body);
        }

        byte[] reply = ("{\"en\":" + en + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }
}
