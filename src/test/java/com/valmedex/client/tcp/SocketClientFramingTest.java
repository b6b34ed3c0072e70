/*
 * Tests SocketClient's framing against a raw ServerSocket on the loopback address. Each frame is
 * the three-letter head, a two-byte big-endian length of what follows, a datatype byte, and then
 * the payload. In the first test the peer echoes one frame back unchanged, and the decoded JSON
 * and binary part are checked. In the second the peer splits three frames across uneven writes,
 * and all three must reach the command listener in order.
 */
package com.valmedex.client.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SocketClientFramingTest {
    private ServerSocket server;
    private SocketClient client;

    @After
    public void tearDown() throws Exception {
        // The client is shut down before the server socket so its connection ends first.
        if (client != null) client.destory();
        if (server != null) server.close();
    }

    /**
     * A frame with gzipped JSON and a binary part goes out through SocketClient; the peer checks
     * the header, sends the frame back unchanged, and SocketClient decodes it again.
     */
    @Test
    public void gzipFrameWithBinaryPartRoundTrips() throws Exception {
        // Port 0 lets the system pick a free port, read back through getLocalPort for the client.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final BlockingQueue<Object> peer = new ArrayBlockingQueue<Object>(4);
        Thread echo = new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] head = new byte[3];
                in.readFully(head);
                // The two bytes after the head give the length of everything that follows, so rest
                // holds the whole frame body.
                int len = in.readUnsignedShort();
                byte[] rest = new byte[len];
                in.readFully(rest);
                peer.put(new String(head, "US-ASCII"));
                // The first body byte is the datatype, checked below.
                peer.put((int) rest[0]);
                s.getOutputStream().write(head);
                // The length goes back high byte first, the same order readUnsignedShort read it
                // in.
                s.getOutputStream().write(new byte[] { (byte) (len >> 8), (byte) len });
                s.getOutputStream().write(rest);
                s.getOutputStream().flush();
                in.read(); // holds the connection until the client closes it
            } catch (Exception e) {
                // A failure is queued in place of the head, so the poll below returns it and the
                // assertion shows it.
                peer.offer(e);
            }
        });
        echo.setDaemon(true);
        echo.start();

        client = new SocketClient(config(server.getLocalPort()));
        final BlockingQueue<Object[]> received = new ArrayBlockingQueue<Object[]>(4);
        client.setCommandListener((json, binary) -> received.offer(new Object[] { json, binary }));
        client.connect();

        StringBuilder text = new StringBuilder();
        // The 40 entries make 270 characters, well above the compressSize of 64 in config.
        for (int i = 0; i < 40; i++) text.append("word").append(i).append(' ');
        byte[] bin = new byte[300];
        // Multiplying by 7 and casting to byte gives varied values, negative ones too once i * 7
        // passes 127.
        for (int i = 0; i < bin.length; i++) bin[i] = (byte) (i * 7);
        JSONObject json = new JSONObject();
        json.put("id", 42L);
        json.put("code", "R_ECHO");
        JSONObject body = new JSONObject();
        body.put("text", text.toString());
        json.put("body", body);
        client.send(json, false, false, bin);

        assertEquals("YLF", peer.poll(10, TimeUnit.SECONDS));
        assertEquals(3, peer.poll(10, TimeUnit.SECONDS)); // gzip (2) + binary part (1)
        Object[] frame = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no frame came back", frame);
        JSONObject back = (JSONObject) frame[0];
        assertEquals("R_ECHO", back.getString("code"));
        assertEquals(42L, back.getLongValue("id"));
        assertEquals(text.toString(), back.getJSONObject("body").getString("text"));
        // The decoded JSON lists the binary part's length, 300, in binaryData.
        assertEquals(300, back.getJSONArray("binaryData").getIntValue(0));
        byte[][] bins = (byte[][]) frame[1];
        assertEquals(1, bins.length);
        assertArrayEquals(bin, bins[0]);
    }

    /**
     * Frames of 104, 1004 and 204 bytes come as writes of 500, 524, 109 and 179 bytes, so the
     * third read brings the 1024-byte receive buffer to exactly full; every frame still arrives.
     */
    @Test
    public void readsThatExactlyFillTheBufferLoseNoFrame() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(frame(1, 104));
        stream.write(frame(2, 1004));
        stream.write(frame(3, 204));
        final byte[] all = stream.toByteArray();
        Thread peer = new Thread(() -> {
            try (Socket s = server.accept()) {
                int from = 0;
                // The writes total 1312 bytes, exactly 104 + 1004 + 204, and they cut across frame
                // boundaries.
                for (int len : new int[] { 500, 524, 109, 179 }) {
                    s.getOutputStream().write(all, from, len);
                    s.getOutputStream().flush();
                    from += len;
                    // The pause keeps each write apart from the next so they reach the client as
                    // separate reads.
                    Thread.sleep(200);
                }
                s.getInputStream().read(); // holds the connection until the client closes it
            } catch (Exception ignored) {
            }
        });
        peer.setDaemon(true);
        peer.start();

        client = new SocketClient(config(server.getLocalPort()));
        final BlockingQueue<Integer> received = new ArrayBlockingQueue<Integer>(4);
        client.setCommandListener((json, binary) -> received.offer(json.getIntValue("n")));
        client.connect();

        for (int n = 1; n <= 3; n++) {
            // Each frame's n field must come back in the order sent.
            assertEquals("frame " + n, Integer.valueOf(n), received.poll(10, TimeUnit.SECONDS));
        }
    }

    private static ClientConfig config(int port) {
        ClientConfig config = new ClientConfig();
        config.host = "127.0.0.1";
        config.port = port;
        config.connectTimeout = 3;
        config.heartPeriod = 0;
        config.reSendPeriod = 30;
        config.reconnectPeriod = 60;
        config.survial = 60;
        config.receiveBufferSize = 1024;
        config.protocolHead = "YLF";
        config.heartCode = "BT";
        config.compressSize = 64;
        return config;
    }

    /** A plain JSON frame of exactly size bytes: head, length, datatype 0, JSON length, JSON. */
    private static byte[] frame(int n, int size) throws Exception {
        StringBuilder json = new StringBuilder("{\"code\":\"R_T\",\"n\":" + n + ",\"pad\":\"");
        while (json.length() < size - 8 - 2) json.append('x');
        json.append("\"}");
        byte[] text = json.toString().getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("YLF".getBytes("US-ASCII"));
        // The length counts the datatype byte and the two-byte JSON length as well as the JSON
        // itself.
        int len = text.length + 3;
        out.write(new byte[] { (byte) (len >> 8), (byte) len, 0, (byte) (text.length >> 8), (byte) text.length });
        out.write(text);
        assertEquals(size, out.size());
        return out.toByteArray();
    }
}
