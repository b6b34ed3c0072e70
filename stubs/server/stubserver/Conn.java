// Stand-in for the backend, which cannot be had: one app connection and the frame format the
// app's SocketClient reads and writes ("YLF", 2-byte length, datatype, 2-byte JSON length, JSON,
// binary parts listed in the top-level "binaryData").
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valmedex.client.util.BytesConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class Conn {

    static final byte[] HEAD = "YLF".getBytes(StandardCharsets.US_ASCII);
    /** JSON longer than this is gzipped when that makes it shorter. */
    private static final int GZIP_FROM = 200;

    /** One received frame: the JSON as sent (after gunzip), parsed, and its binary parts. */
    static final class Frame {
        final String text;
        final JSONObject json;
        final byte[][] bins;

        Frame(String text, JSONObject json, byte[][] bins) {
            this.text = text;
            this.json = json;
            this.bins = bins;
        }
    }

    final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    /** The account this connection logged in as; null before LOGIN or after being kicked. */
    volatile String phone;
    private volatile boolean open = true;

    Conn(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
    }

    boolean isOpen() {
        return open;
    }

    /** The next frame, or null at end of stream. A wrong head is an IOException. */
    Frame read() throws IOException {
        byte[] head = new byte[HEAD.length + 2];
        try {
            in.readFully(head);
        } catch (EOFException e) {
            return null;
        }
        for (int i = 0; i < HEAD.length; i++) {
            if (head[i] != HEAD[i]) {
                throw new IOException("wrong protocol head");
            }
        }
        byte[] body = new byte[BytesConverter.bytesToUshort(head, HEAD.length)];
        in.readFully(body);
        int datatype = body[0];
        int jsonLen = BytesConverter.bytesToUshort(body, 1);
        String text;
        if ((datatype & 2) != 0) {
            text = new String(gunzip(body, 3, jsonLen), StandardCharsets.UTF_8);
        } else {
            text = new String(body, 3, jsonLen, StandardCharsets.UTF_8);
        }
        JSONObject json = JSON.parseObject(text);
        byte[][] bins = null;
        if ((datatype & 1) != 0) {
            JSONArray lens = json.getJSONArray("binaryData");
            bins = new byte[lens == null ? 0 : lens.size()][];
            int start = 3 + jsonLen;
            for (int i = 0; i < bins.length; i++) {
                int len = lens.getIntValue(i);
                if (start + len > body.length) {
                    throw new IOException("binary parts longer than the frame");
                }
                bins[i] = new byte[len];
                System.arraycopy(body, start, bins[i], 0, len);
                start += len;
            }
        }
        return new Frame(text, json, bins);
    }

    /** Writes one whole frame. */
    synchronized void write(byte[] frame) {
        if (!open) {
            return;
        }
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        open = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** The frame for json with at most one binary part (bin may be null). */
    static byte[] encode(JSONObject json, byte[] bin) {
        int datatype = 0;
        int binLen = 0;
        if (bin != null) {
            json.put("binaryData", new int[] { bin.length });
            datatype = 1;
            binLen = bin.length;
        }
        byte[] text = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        if (text.length > GZIP_FROM) {
            byte[] zipped = gzip(text);
            if (zipped.length < text.length) {
                text = zipped;
                datatype |= 2;
            }
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream(HEAD.length + 5 + text.length + binLen);
        frame.write(HEAD, 0, HEAD.length);
        byte[] len = BytesConverter.ushortToBytes(3 + text.length + binLen);
        frame.write(len, 0, len.length);
        frame.write(datatype);
        byte[] jsonLen = BytesConverter.ushortToBytes(text.length);
        frame.write(jsonLen, 0, jsonLen.length);
        frame.write(text, 0, text.length);
        if (bin != null) {
            frame.write(bin, 0, bin.length);
        }
        return frame.toByteArray();
    }

    private static byte[] gzip(byte[] data) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            GZIPOutputStream zip = new GZIPOutputStream(buf);
            zip.write(data);
            zip.close();
            return buf.toByteArray();
        } catch (IOException e) {
            return data;
        }
    }

    private static byte[] gunzip(byte[] data, int offset, int len) throws IOException {
        GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(data, offset, len));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[512];
        int n;
        while ((n = zip.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
