// Stand-in for the app's backend and for the watches, which cannot be had. The app connects to
// the app port (default 8983) with its own SocketClient framing; the watches are driven by
// one-line text commands on the watch port (default 8985), on standard input, or through
// command(String) in-process. Port 8984 is for the crash report stand-in (CrashServer).
//
//   java stubserver.StubServer [appPort [watchPort [crashPort]]]
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StubServer {

    static final String WATCH_HELP = "report <imei> <lat> <lon> [power=<0-100>] [steps=<n>] [type=<0 GPS|1 LBS|2 WiFi>]"
            + " [time=<yyyyMMddHHmmss>] [wifi=<mac>/<ssid>,...] [address=<text to end of line>]"
            + " | event <imei> CILL <strength> | event <imei> BELT_DROP | event <imei> BELT_ON"
            + " | voice <imei> <file> | mac <imei> <12 hex digits> | mark <imei> <name> <lat> <lon> <mac>[/<ssid>]"
            + " | code <imei> | show <imei> | feedback";

    private final Backend backend = new Backend();
    private final ServerSocket appSocket;
    private final ServerSocket watchSocket;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stub-timer"));
    private volatile boolean running = true;

    private StubServer(int appPort, int watchPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        appSocket = new ServerSocket(appPort, 50, loopback);
        try {
            watchSocket = new ServerSocket(watchPort, 50, loopback);
        } catch (IOException e) {
            appSocket.close();
            throw e;
        }
        daemon(this::acceptApps, "stub-app-accept").start();
        daemon(this::acceptWatchCommands, "stub-watch-accept").start();
    }

    /** Starts both listeners on 127.0.0.1; a port of 0 takes a free one (see appPort/watchPort). */
    public static StubServer start(int appPort, int watchPort) throws IOException {
        return new StubServer(appPort, watchPort);
    }

    public int appPort() {
        return appSocket.getLocalPort();
    }

    public int watchPort() {
        return watchSocket.getLocalPort();
    }

    /** Runs one watch command (see WATCH_HELP) and returns its one-line answer, "OK ..." or "ERR ...". */
    public String command(String line) {
        Backend.Answer answer = backend.watchCommand(line);
        deliver(answer.outs);
        return answer.text;
    }

    /** Closes the listeners and every app connection. */
    public void stop() {
        running = false;
        try {
            appSocket.close();
        } catch (IOException ignored) {
        }
        try {
            watchSocket.close();
        } catch (IOException ignored) {
        }
        for (Conn c : backend.connections()) {
            c.close();
        }
        timer.shutdownNow();
    }

    private void acceptApps() {
        while (running) {
            try {
                Socket s = appSocket.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(s);
                backend.opened(c);
                daemon(() -> serve(c), "stub-app-" + s.getPort()).start();
            } catch (IOException e) {
                if (running) {
                    Backend.log("accept failed: " + e);
                }
            }
        }
    }

    private void serve(Conn c) {
        try {
            Conn.Frame f;
            while ((f = c.read()) != null) {
                deliver(backend.handle(c, f));
            }
        } catch (IOException | RuntimeException e) {
            if (running && c.isOpen()) {
                Backend.log("connection dropped: " + e);
            }
        } finally {
            c.close();
            backend.closed(c);
        }
    }

    private void deliver(List<Backend.Out> outs) {
        for (Backend.Out o : outs) {
            if (o.delayMs > 0) {
                timer.schedule(() -> o.conn.write(o.frame), o.delayMs, TimeUnit.MILLISECONDS);
            } else {
                o.conn.write(o.frame);
            }
        }
    }

    private void acceptWatchCommands() {
        while (running) {
            try {
                Socket s = watchSocket.accept();
                daemon(() -> serveWatchCommands(s), "stub-watch-" + s.getPort()).start();
            } catch (IOException e) {
                if (running) {
                    Backend.log("accept failed: " + e);
                }
            }
        }
    }

    private void serveWatchCommands(Socket s) {
        try (Socket socket = s;
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    out.println(command(line));
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public static void main(String[] args) throws Exception {
        int appPort = args.length > 0 ? Integer.parseInt(args[0]) : 8983;
        int watchPort = args.length > 1 ? Integer.parseInt(args[1]) : 8985;
        int crashPort = args.length > 2 ? Integer.parseInt(args[2]) : 8984;
        StubServer server = start(appPort, watchPort);
        CrashServer.start(crashPort);
        System.out.println("[stub] app port " + server.appPort() + ", watch commands on port " + server.watchPort()
                + " and standard input, crash reports on port " + crashPort);
        System.out.println("[stub] " + WATCH_HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                System.out.println(server.command(line));
            }
        }
        Thread.currentThread().join();
    }
}
