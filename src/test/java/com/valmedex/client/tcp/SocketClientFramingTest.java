package com.valmedex.client.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        if (client != null) client.destory();
        if (server != null) server.close();
    }

    /**
     * A frame with gzipped JSON and a binary part goes out through SocketClient; the peer checks
     * the header, sends the frame back unchanged, and SocketClient decodes it again.
     */
    @Test
    public void gzipFrameWithBinaryPartRoundTrips() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final BlockingQueue<Object> peer = new ArrayBlockingQueue<Object>(4);
        Thread echo = new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] head = new byte[3];
                in.readFully(head);
                int len = in.readUnsignedShort();
                byte[] rest = new byte[len];
                in.readFully(rest);
                peer.put(new String(head, "US-ASCII"));
                peer.put((int) rest[0]);
                s.getOutputStream().write(head);
                s.getOutputStream().write(new byte[] { (byte) (len >> 8), (byte) len });
                s.getOutputStream().write(rest);
                s.getOutputStream().flush();
                in.read(); // holds the connection until the client closes it
            } catch (Exception e) {
                peer.offer(e);
            }
        });
        echo.setDaemon(true);
        echo.start();

        ClientConfig config = new ClientConfig();
        config.host = "127.0.0.1";
        config.port = server.getLocalPort();
        config.connectTimeout = 3;
        config.heartPeriod = 0;
        config.reSendPeriod = 30;
        config.reconnectPeriod = 60;
        config.survial = 60;
        config.receiveBufferSize = 1024;
        config.protocolHead = "YLF";
        config.heartCode = "BT";
        config.compressSize = 64;
        client = new SocketClient(config);
        final BlockingQueue<Object[]> received = new ArrayBlockingQueue<Object[]>(4);
        client.setCommandListener((json, binary) -> received.offer(new Object[] { json, binary }));
        client.connect();

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) text.append("word").append(i).append(' ');
        byte[] bin = new byte[300];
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
        assertEquals(300, back.getJSONArray("binaryData").getIntValue(0));
        byte[][] bins = (byte[][]) frame[1];
        assertEquals(1, bins.length);
        assertArrayEquals(bin, bins[0]);
    }
}
