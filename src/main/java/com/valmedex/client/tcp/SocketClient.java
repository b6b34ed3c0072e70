/*
 * Keeps one TCP connection to a configured server, queues outgoing JSON commands with optional
 * binary attachments, and decodes incoming frames for a CommandListener. The constructor starts
 * three single-thread workers. HeartTask checks the connection every reconnectPeriod, reconnects
 * when it is down and enqueues heartbeats. SendCommandTask drains the priority queue and resends
 * commands with a positive id that need a reply, until addReply marks them or their lifetime runs
 * out, while ReceiveCommandTask reads bytes into a growable ring buffer and cuts them into frames.
 * The sending and receiving workers both wait on the client's own monitor until connect() succeeds
 * and calls notifyAll. Each frame holds the ASCII protocol head, an unsigned-short length, a
 * datatype byte (1 = binaries attached, +2 = gzip JSON), an unsigned-short JSON length, the JSON
 * and then the binaries.
 */
package com.valmedex.client.tcp;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valmedex.client.util.BytesConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Tcp通信客户端。负责SDK与服务端之间的数据交互。
 */
public class SocketClient {
    /**
     * onConnected runs on the thread that called connect(); onReceived runs on the receiving
     * worker.
     */
    private ConnectListener connectListener;
    private CommandListener commandListener;

    /**
     * tcp的连接
     */
    private volatile Socket socket;
    /**
     * tcp 输出流，用于命令的发送
     */
    private volatile OutputStream out;
    /**
     * tcp 输入流，用于命令的接收
     */
    private volatile InputStream in;

    /**
     * Socket客户端的配置
     */
    private ClientConfig clientConfig;

    /**
     * 是否己连接标记
     */
    private volatile boolean isConnected = false;

    /**
     * 己发送的命令和需要发送的命令缓存队列
     */
    private PriorityBlockingQueue<Command> commandQueue;
    /**
     * 已收到回复的命令编号容器。
     */
    private ConcurrentHashMap<Long, Boolean> replyCommands;

    /**
     * 心跳任务
     */
    private HeartTask heartTask;
    /**
     * 连接及心跳
     */
    private ExecutorService connectExecutor;
    /**
     * 发送命令
     */
    private ExecutorService sendExecutor;
    /**
     * 接收命令
     */
    private ExecutorService receiveExecutor;
    /**
     * Monitor the sending worker sleeps on while the queue head is still delayed; send() notifies
     * it, so a newly queued command is looked at at once rather than after the delay.
     */
    private Object lockObj = new Object();
    /**
     * Set from outside via setLogined; commands flagged isAfterLogined are held back while it is
     * false, and close() clears it on every disconnect.
     */
    private volatile boolean isLogined = false;
    /**
     * Checked at the top of every worker loop; once it is true, each loop ends after its current
     * pass.
     */
    private volatile boolean isDestroy = false;

    /**
     * Starts the three workers at once but opens no connection, so unless connect() is called
     * directly, the first attempt comes from HeartTask after one reconnectPeriod.
     */
    public SocketClient(final ClientConfig config) {
        this.clientConfig = config;
        commandQueue = new PriorityBlockingQueue<Command>();
        replyCommands = new ConcurrentHashMap<Long, Boolean>();
        heartTask = new HeartTask(
                config.reconnectPeriod,
                config.heartPeriod,
                config.heartCode);
        connectExecutor = Executors.newSingleThreadExecutor();
        connectExecutor.execute(heartTask);
        sendExecutor = Executors.newSingleThreadExecutor();
        sendExecutor.execute(new SendCommandTask(
                config.reSendPeriod,
                config.survial,
                config.heartCode));
        receiveExecutor = Executors.newSingleThreadExecutor();
        receiveExecutor.execute(new ReceiveCommandTask(
                config.receiveBufferSize,
                config.protocolHead));
    }

    /**
     * 连接tcp的服务端
     */
    public synchronized void connect() {
        // Runs under the client's monitor, so it cannot overlap close() or reConnect(); a failed
        // attempt only leaves isConnected false, and HeartTask retries on its next pass.
        try {
            socket = new Socket();
            socket.setKeepAlive(true);
            // A zero read timeout makes the receiving worker's read block until data arrives, the
            // stream ends or the socket is closed.
            socket.setSoTimeout(0);
            SocketAddress remoteAddr = new InetSocketAddress(clientConfig.host, clientConfig.port);
            // connectTimeout is in seconds; for example, 10 becomes 10000 ms here.
            socket.connect(remoteAddr, clientConfig.connectTimeout * 1000);

            out = socket.getOutputStream();
            in = socket.getInputStream();
            isConnected = true;
            Log.d("SocketClient","connect");
            // Wakes the sender in canSend and the receiver loop, both of which wait on this
            // monitor for a connection.
            notifyAll();
            if(connectListener!=null){
                // The listener runs while this monitor is still held, so canSend and the receiver
                // loop cannot pass their connection check until it returns.
                getConnectListener().onConnected();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            isConnected = false;
        } catch (IOException e) {
            e.printStackTrace();
            isConnected = false;
        }
    }

    /**
     * 断开连接
     */
    private synchronized void close() {
        // Because login and reply marks are cleared, login-bound commands wait for
        // setLogined(true) after a reconnect, and commands still alive are resent because their
        // earlier replies are forgotten.
        isLogined = false;
        isConnected = false;
        replyCommands.clear();
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Closing the socket also makes a read blocked in the receiving worker fail, which sends
        // that worker back to wait for the next connection.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重新连接
     */
    private synchronized void reConnect() {
        // Closing first resets login and reply state and releases the old streams before a new
        // socket replaces them.
        close();
        connect();
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * The frame is encoded once here, so later changes to json never reach the wire, and encode
     * adds a binaryData array to the caller's json when buffers are given. Commands without a
     * positive id in json are written at most once.
     */
    public void send(JSONObject json, boolean needReply, boolean isAfterLogined, byte[]... buffers) {
        Command command = new Command();
        command.setJson(json);
        command.setCreateTime(new Date());
        command.setNeedReply(needReply);
        command.setBinary(buffers);
        command.setProtocolHead(clientConfig.protocolHead);
        command.setAfterLogined(isAfterLogined);
        command.encode(clientConfig.compressSize);
        // The queue orders by remaining delay and then by creation time, so a new command (delay
        // 0) goes behind commands already overdue.
        commandQueue.put(command);
        // Wakes the sender if it is sleeping on a delayed queue head.
        synchronized (lockObj) {
            lockObj.notifyAll();
        }
    }

    /**
     * By default the command expects a reply, so with a positive id it is resent until
     * acknowledged; it also waits for login.
     */
    public void send(JSONObject json, byte[]... buffers) {
        send(json, true, true, buffers);
    }

    /**
     * shutdownNow interrupts the workers' sleeps and waits; with isDestroy set, their loops exit
     * instead of retrying.
     */
    public synchronized void destory() {
        isDestroy = true;
        close();
        connectExecutor.shutdownNow();
        sendExecutor.shutdownNow();
        receiveExecutor.shutdownNow();
    }

    public synchronized boolean isDestory() {
        return isDestroy;
    }

    /**
     * 记录已收到回复的命令编号，该命令不再重发
     *
     * @param commandID
     */
    public void addReply(long commandID) {
        // The sender looks at this mark only when the command comes due again; it then drops the
        // command and removes the mark. Marks are lost on close().
        this.replyCommands.put(commandID, true);
    }

    /**
     * 是否存在回复
     *
     * @return
     */
    public boolean hasReply(long commandID) {
        return this.replyCommands.containsKey(commandID);
    }

    /**
     * 删除回复标记
     *
     * @param commandID
     */
    public void deleteReply(long commandID) {
        this.replyCommands.remove(commandID);
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    /**
     * 设置心跳间隔时间
     *
     * @param heartPeriod 单位秒
     */
    public void setHeartPeriod(int heartPeriod) {
        // Takes effect at HeartTask's next pass, since the period is read afresh on each loop.
        heartTask.setHeartPeriod(heartPeriod);
    }


    public ConnectListener getConnectListener() {
        return connectListener;
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public CommandListener getCommandListener() {
        return commandListener;
    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    /**
     * One outgoing message: its JSON and attachments, the encoded bytes, and the scheduling state
     * the sender queue sorts on.
     */
    private class Command implements Comparable<Command> {
        private JSONObject json;
        private String code;
        private Date createTime;
        private Date nextSendTime;
        private byte[][] binary;
        private byte[] content;
        private boolean needReply = true;
        private String protocolHead;
        private boolean isAfterLogined;
        /**
         * Stays -1 unless the JSON carries an id; only ids above zero are tracked for replies and
         * resending.
         */
        private long id = -1;

        public Command() {
        }

        public JSONObject getJson() {
            return json;
        }

        public void setJson(JSONObject json) {
            this.json = json;
            // The id and code are copied out now, so setting them in json after this call has no
            // effect on resend tracking or heartbeat detection.
            if (json.containsKey("id"))
                this.id = json.getLongValue("id");
            code = json.getString("code");
        }

        public Date getCreateTime() {
            return createTime;
        }

        public void setCreateTime(Date createTime) {
            this.createTime = createTime;
        }

        private Date getNextSendTime() {
            return nextSendTime;
        }

        private void setNextSendTime(Date sendTime) {
            this.nextSendTime = sendTime;
        }

        public byte[] getContent() {
            return content;
        }

        public void encode(int compressSize) {
            int len = 0;
            byte datatype = 0;
            // A datatype of 1 marks attached binaries; their lengths are written into the JSON so
            // the receiver can split them apart again.
            if (binary != null && binary.length > 0) {
                datatype = 1;
                int i = 0;
                int[] binLens = new int[binary.length];
                for (byte[] bin : binary) {
                    len += bin.length;
                    binLens[i++] = bin.length;
                }
                this.json.put("binaryData", binLens);
            }
            byte[] head = getProtocolHead().getBytes(Charset.forName("ascii"));
            byte[] jstr = this.getJson().toJSONString().getBytes(Charset.forName("utf-8"));

            // JSON of at least compressSize bytes is gzipped and datatype gains 2; if compression
            // throws, the plain bytes are kept and the flag is not set.
            if (jstr.length >= compressSize) {
                ByteArrayOutputStream baOut = new ByteArrayOutputStream();
                try {
                    GZIPOutputStream gzip = new GZIPOutputStream(baOut);
                    gzip.write(jstr);
                    gzip.finish();
                    gzip.flush();
                    gzip.close();
                    jstr = baOut.toByteArray();
                    datatype += 2;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The layout is head, total length, datatype, JSON length, JSON, binaries; the 5 fixed
            // bytes are the two unsigned-short length fields and the datatype byte. For example, a
            // 4-byte head, 100-byte JSON and one 20-byte binary give 129 bytes.
            content = new byte[head.length + jstr.length + 5 + len];
            System.arraycopy(head, 0, content, 0, head.length);

            // The length counts everything after itself (datatype byte, JSON length field, JSON
            // and binaries), which the receiver reads as one frame body; in the example above it
            // is 123.
            byte[] bytes = BytesConverter.ushortToBytes(jstr.length + 3 + len);
            System.arraycopy(bytes, 0, content, head.length, bytes.length);

            content[head.length + bytes.length] = datatype;

            byte[] jsonLen = BytesConverter.ushortToBytes(jstr.length);
            System.arraycopy(jsonLen, 0, content, head.length + bytes.length + 1, jsonLen.length);
            System.arraycopy(jstr, 0, content, head.length + bytes.length + 1 + jsonLen.length, jstr.length);
            // Binaries follow the JSON in the order given, matching the lengths listed in
            // binaryData; in the example above they start at offset 109.
            int start = head.length + jstr.length + 5;
            if (datatype == 1 || datatype == 3) {
                for (byte[] bin : binary) {
                    System.arraycopy(bin, 0, content, start, bin.length);
                    start += bin.length;
                }
            }
        }

        public void setBinary(byte[][] binary) {
            this.binary = binary;

        }

        public boolean isNeedReply() {
            return needReply;
        }

        public void setNeedReply(boolean needReply) {
            this.needReply = needReply;
        }

        public String getProtocolHead() {
            return protocolHead;
        }

        public void setProtocolHead(String protocolHead) {
            this.protocolHead = protocolHead;
        }

        public boolean isAfterLogined() {
            return isAfterLogined;
        }

        public void setAfterLogined(boolean isAfterLogined) {
            this.isAfterLogined = isAfterLogined;
        }

        public long getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        /**
         * 获取发送周期：大于0的时候，需要延时发送
         *
         * @return > 0  延时发送 ，其它没有延时
         */
        public int getSendPeriod() {
            // Milliseconds until the next scheduled send: 0 for a command never sent, negative
            // once it is overdue.
            int period = 0;
            if (getNextSendTime() != null) {
                period = (int) (getNextSendTime().getTime() - new Date().getTime());
            }
            return period;
        }

        @Override
        public int compareTo(Command another) {
            int currentPeriod = this.getSendPeriod();
            int otherPeriod = another.getSendPeriod();
            // The earlier due time comes first, and ties go by creation time. For example, a
            // command overdue by 200 ms (-200) sorts before a fresh one (0), which sorts before
            // one due in 5000 ms.
            return currentPeriod == otherPeriod ? this.getCreateTime().compareTo(another.getCreateTime()) : currentPeriod - otherPeriod;
        }
    }

    /**
     * 心跳任务,也作为socket重连的管理者
     */
    private class HeartTask implements Runnable {
        /**
         * Starts at construction, so the first heartbeat needs a full heartPeriod after the client
         * is created.
         */
        private Date lastHeartTime = new Date();
        /**
         * In milliseconds; 0 or less disables heartbeats. It is volatile because setHeartPeriod
         * may be called from another thread.
         */
        private volatile int heartPeriod = 0;
        private int reconnectPeriod;
        private String heartCode;

        public HeartTask(int reconnectPeriod, int heartPeriod, String heartCode) {
            this.reconnectPeriod = reconnectPeriod * 1000;
            setHeartPeriod(heartPeriod);
            this.heartCode = heartCode;
        }

        @Override
        public void run() {
            // Each pass sleeps reconnectPeriod, so heartbeats are only checked that often. For
            // example, reconnectPeriod 5 s and heartPeriod 12 s send at the first pass after 12 s,
            // about every 15 s.
            while (!isDestory()) {
                try {
                    Thread.sleep(reconnectPeriod);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt skips this pass, and the loop condition then ends the task if
                    // destory() set the flag.
                    continue;
                }
                if (!isConnected()) {
                    Log.d("SocketClient","reConnect");
                    // Every pass while disconnected tries again, so reconnectPeriod is also the
                    // retry interval.
                    reConnect();
                }
                if (isConnected() && heartPeriod > 0) {
                    Date now = new Date();
                    if (now.getTime() - lastHeartTime.getTime() >= heartPeriod) {
                        JSONObject json = new JSONObject();
                        json.put("code", heartCode);
                        // Heartbeats need no reply and carry no id, so the sender writes them at
                        // most once; they also wait for login.
                        send(json,false,true);
                        lastHeartTime = now;
                    }
                }
            }
        }

        public void setHeartPeriod(int heartPeriod) {
            // Converts seconds to milliseconds.
            this.heartPeriod = heartPeriod * 1000;
        }
    }

    /**
     * 发送TCP命令,及数据消息
     */
    private class SendCommandTask implements Runnable {
        /**
         * Time of the last successful write; a queued heartbeat is dropped if any command was
         * written within the last 30 s.
         */
        private Date lastSendTime = new Date();
        /**
         * These defaults are in milliseconds and are replaced by the constructor from the config
         * values given in seconds.
         */
        private int reSendPeriod = 15 * 1000;
        //消息生存时间
        private int survial = 60 * 1000;
        private String heartCode;

        public SendCommandTask(int reSendPeriod, int survial, String heartCode) {
            this.reSendPeriod = reSendPeriod * 1000;
            this.survial = survial * 1000;
            this.heartCode = heartCode;
        }

        @Override
        public void run() {
            while (!isDestory()) {
                PriorityBlockingQueue<Command> commands = commandQueue;
                Command command = null;
                try {
                    // Blocks until a command is queued; the head is the one due soonest, but it
                    // may still be delayed, which canSend checks.
                    command = commands.take();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    continue;
                }

                Date now = new Date();
                String code = command.getCode();
                // Heartbeats are matched by code, ignoring case; one dropped here is gone, and
                // HeartTask queues the next.
                if(code.equalsIgnoreCase(heartCode)){
                    //30秒内已发送过数据，丢弃该心跳命令
                    if(now.getTime()-lastSendTime.getTime()<=30000){
                        continue;
                    }
                }

                long commandID = command.getId();
                // A resend candidate whose reply has arrived is dropped here and its mark removed;
                // first sends, which have no nextSendTime, skip this check.
                if (commandID > 0 && command.getNextSendTime() != null && command.isNeedReply()) {
                    if (hasReply(commandID)) {
                        deleteReply(commandID);
                        continue;
                    }
                }
                // Lifetime is measured from creation, not from the first send: with survial 60 s,
                // a command queued 61 s ago is discarded even if it was never written.
                long span = now.getTime() - command.getCreateTime().getTime();
                if (span > survial) {
                    continue;
                }
                if (canSend(command)) {
                    try {
                        out.write(command.getContent());
                        Date nextSendTime = new Date();
                        // Schedules the next resend; for example, reSendPeriod 15 s makes the
                        // command due again 15000 ms after this write.
                        nextSendTime.setTime(nextSendTime.getTime() + reSendPeriod);
                        command.setNextSendTime(nextSendTime);
                        lastSendTime = now;
                        // Only commands with a positive id that need a reply go back in the queue;
                        // every other command is written once.
                        if (commandID > 0 && command.isNeedReply()) {
                            commands.put(command);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed write keeps the command for after reconnection, and close()
                        // lets HeartTask reconnect on its next pass.
                        commands.put(command);
                        close();
                    }
                } else {
                    commands.put(command);
                }
                // If the new head is still delayed, the worker sleeps until it is due, and send()
                // notifies lockObj to end that sleep early.
                if (commands.size() > 0) {
                    synchronized (lockObj) {
                        Command nextSendCommand = commands.peek();
                        int sendPeriod = nextSendCommand.getSendPeriod();
                        if (sendPeriod > 0) {
                            try {
                                lockObj.wait(sendPeriod);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        /**
         * 判断命令是否可以进行发送
         *
         * @param command
         * @return
         */
        private boolean canSend(Command command) {
            // Returns false for a command still waiting for its resend time, and postpones a
            // login-bound command by 1 s while not logged in. Otherwise it blocks until connected
            // and returns true.
            boolean sendable = false;
            if (command.getSendPeriod() > 0) return sendable;
            if (command.isAfterLogined() && !isLogined()) {
                Date nextSendTime = new Date();
                nextSendTime.setTime(nextSendTime.getTime() + 1000);
                command.setNextSendTime(nextSendTime);
            } else {
                // Waits on the client monitor, which connect() notifies after a successful
                // connection, so the whole queue stalls here while disconnected.
                synchronized (SocketClient.this) {
                    try {
                        if (!isConnected())
                            SocketClient.this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // When interrupted, the command is put back unsent.
                        return sendable;
                    }
                    sendable = true;
                }
            }
            return sendable;
        }
    }

    /**
     * 接收TCP数据消息的客户端
     */
    private class ReceiveCommandTask implements Runnable {
        /**
         * Chunk size for each socket read; bytes are copied from here into the ring buffer data.
         */
        private byte[] buffer = new byte[512];
        /**
         * Ring buffer: valid bytes run from readOffset to putOffset and wrap at the array end;
         * equal offsets mean empty.
         */
        private byte[] data;
        private int readOffset = 0;
        private int putOffset = 0;
        /**
         * Body length of a frame whose header has been read but whose body is not yet complete; 0
         * while a header is awaited.
         */
        private int dlen = 0;
        /**
         * Size of the length field that follows the protocol head.
         */
        private int headLen = 2;
        private int bufferSize;
        private byte[] protocolHeads;

        public ReceiveCommandTask(int bufferSize, String protocolHead) {
            this.bufferSize = bufferSize;
            data = new byte[bufferSize];
            protocolHeads = protocolHead.getBytes(Charset.forName("ascii"));
        }

        @Override
        public void run() {
            // Waits for a connection, then reads until end of stream or an error. Both close the
            // socket and clear the buffer, and the loop then waits for the next connect().
            while (!isDestory()) {
                synchronized (SocketClient.this) {
                    try {
                        if (!isConnected())
                            SocketClient.this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                try {
                    while (true) {
                        // Blocks with no timeout; each chunk is appended, and every complete frame
                        // in the buffer is processed at once.
                        int bytes = in.read(buffer);
                        if (bytes > 0) {
                            put(buffer, 0, bytes);
                        } else if (bytes < 0) {
                            close();
                            reset();
                            break;
                        }
                    }
                } catch (Exception e) {
                    close();
                    reset();
                    e.printStackTrace();
                }
            }
        }

        /**
         * Drops any partial frame, and a buffer that grew is shrunk back to its configured size.
         */
        private void reset() {
            readOffset = 0;
            putOffset = 0;
            dlen = 0;
            if (data.length > bufferSize) {
                data = new byte[bufferSize];
            }
        }

        /**
         * 把收到的数据流放入队列
         *
         * @param bytes
         * @param offset
         * @param len
         */
        private void put(byte[] bytes, int offset, int len) {

            // For example, capacity 1024 holding 900 bytes and receiving 200: 1100 >= 1024 and ex
            // = ceil(1101 / 1024) = 2, so the new array holds 2048 bytes.
            if (getLen() + len >= data.length) {
                //填满或超出容量时扩展为大于(已存的+新收到的)的最小1024的倍数字节，满环不会被当成空的
                int ex = (int) Math.ceil((getLen() + len + 1) / 1024.0);
                byte[] temp = new byte[ex * 1024];
                System.arraycopy(data, 0, temp, 0, data.length);
                int exLen = temp.length - data.length;
                // When the data wraps, the part at the array start must move behind the old end so
                // it stays in order. For example, with old 1024, new 2048 and putOffset 300, those
                // 300 bytes go to 1024..1323 and putOffset becomes 1324.
                if (putOffset < readOffset) {
                    if (putOffset <= exLen) {
                        System.arraycopy(temp, 0, temp, data.length, putOffset);
                        putOffset += data.length;
                    } else {
                        System.arraycopy(temp, 0, temp, data.length, exLen);
                        System.arraycopy(temp, exLen, temp, 0, putOffset - exLen);
                        putOffset -= exLen;
                    }
                }
                data = temp;
            }
            // An empty buffer restarts at offset 0, so new data is written from the array start.
            if (getLen() == 0) {
                putOffset = 0;
                readOffset = 0;
            }

            // The chunk passes the array end, so it fills up to the end and the rest goes to the
            // start; putOffset can equal data.length here, giving an empty first part.
            if (putOffset + len > data.length) {
                int len1 = data.length - putOffset;
                if (len1 > 0)
                    System.arraycopy(bytes, offset, data, putOffset, len1);
                offset += len1;
                int len2 = len - len1;
                System.arraycopy(bytes, offset, data, 0, len2);
                putOffset = len2;
            } else {
                System.arraycopy(bytes, offset, data, putOffset, len);
                putOffset += len;
            }
            proc();
        }

        /**
         * Parses as many complete frames as the buffer holds: the header into dlen, then dlen body
         * bytes, then decode and dispatch. It stops after 1000 frames per call, and the rest wait
         * for the next append.
         */
        private void proc() {
            int count = 0;
            while (true) {
                if (++count > 1000) break;
                if (dlen == 0) {
                    // Not enough bytes for a protocol head plus length field yet, so the loop
                    // waits for more.
                    if (getLen() < headLen + protocolHeads.length) break;
                    //当缓存解析到数组尾部，剩余长度不足headLen+协议头长度时，从数组头部拼接。
                    if (data.length - readOffset >= headLen + protocolHeads.length) {
                        for (int i = 0; i < protocolHeads.length; i++) {
                            // A head mismatch drops the connection and the buffered bytes, so the
                            // next read fails and the worker waits for a new connection.
                            if (data[readOffset + i] != protocolHeads[i]) {
                                close();
                                reset();
                                Log.e("error","error protocol head:" + getProtocolHead(data, readOffset, protocolHeads.length));
                                return;
                            }
                        }
                        dlen = BytesConverter.bytesToUshort(data, readOffset + protocolHeads.length);
                        // Moves past the head and length field to the start of the body.
                        readOffset += (headLen + protocolHeads.length);
                    } else {
                        // For example, a 6-byte header with 2 bytes left before the array end
                        // takes those 2, then 4 from the start, leaving readOffset at 4.
                        byte[] hbuf = new byte[headLen + protocolHeads.length];
                        int rlen = 0;
                        int leftLen = data.length - readOffset;
                        for (int i = 0; i < leftLen; i++) {
                            hbuf[i] = data[readOffset++];
                            rlen++;
                        }
                        readOffset = 0;
                        for (int i = 0; i < (headLen + protocolHeads.length) - rlen; i++) {
                            hbuf[rlen + i] = data[readOffset++];
                        }
                        for (int i = 0; i < protocolHeads.length; i++) {
                            if (hbuf[i] != protocolHeads[i]) {
                                close();
                                reset();
                                Log.e("error","error protocol head:" + getProtocolHead(hbuf, 0, protocolHeads.length));
                                return;
                            }
                        }
                        dlen = BytesConverter.bytesToUshort(hbuf, protocolHeads.length);
                    }
                }
                // The body is incomplete, so dlen is kept and the next call skips the header and
                // waits only for the body.
                if (getLen() < dlen) break;
                byte[] dbuff = new byte[dlen];
                //当缓存解析到数组尾部，剩余长度不足dlen时，从数组头部拼接。
                if (readOffset + dlen > data.length) {
                    int len1 = data.length - readOffset;
                    if (len1 > 0)
                        System.arraycopy(data, readOffset, dbuff, 0, len1);
                    readOffset = 0;
                    int len2 = dlen - len1;
                    System.arraycopy(data, readOffset, dbuff, len1, len2);
                    readOffset += len2;
                } else {
                    System.arraycopy(data, readOffset, dbuff, 0, dlen);
                    readOffset += dlen;
                }
                // dlen is cleared before decoding, so a bad body is skipped and parsing goes on
                // with the next header.
                dlen = 0;
                Object[] results;
                JSONObject json = null;
                // Errors from decoding or from the listener are logged and that frame is dropped,
                // while the connection stays open.
                try {
                    results = decode(dbuff);
                    json = (JSONObject) results[0];
                    if (commandListener != null) {
                        getCommandListener().onReceived(json, (byte[][]) results[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error","decode error:" + e.toString());
                }
                // Stops once all buffered bytes are consumed.
                if (readOffset == putOffset) break;
                continue;
            }
        }

        /**
         * Renders the received head bytes as ASCII for the error log.
         */
        private String getProtocolHead(byte[] data, int offset, int count) {
            String pHead = "";
            try {
                pHead = new String(data, offset, count, "ascii");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return pHead;
        }

        /**
         * 获取当前缓存数据长度
         *
         * @return
         */
        private int getLen() {
            // For example, with capacity 1024, readOffset 1000 and putOffset 24, the data wraps,
            // so the length is 1024 - 1000 + 24 = 48.
            return putOffset >= readOffset ? (putOffset - readOffset) : (data.length - readOffset + putOffset);
        }

        /**
         * 数据协议解析
         *
         * @param bytes
         * @return
         * @throws Exception
         */
        private Object[] decode(byte[] bytes) throws Exception {
            // Mirrors Command.encode without the head and total length: byte 0 is the datatype,
            // bytes 1..2 the JSON length, the JSON starts at 3, and binaries follow, split by the
            // lengths in binaryData. results[1] stays null when no binaries are flagged.
            Object[] results = new Object[2];
            int datatype = bytes[0];
            //解析 json数据的结构
            int jsonLen = BytesConverter.bytesToUshort(bytes, 1);

            String text = getText(bytes, datatype, jsonLen);

            JSONObject json = JSONObject.parseObject(text);
            results[0] = json;
            //需要二进制数据
            if (datatype == 1 || datatype == 3) {
                JSONArray binLens = json.getJSONArray("binaryData");
                // Binaries start after the datatype byte, the length field and the JSON; for
                // compressed JSON, jsonLen is the compressed size, so this offset still holds.
                int start = jsonLen + 3;
                byte[][] bins = new byte[binLens.size()][];
                for (int i = 0; i < binLens.size(); i++) {
                    int len = binLens.getIntValue(i);
                    bins[i] = new byte[len];
                    System.arraycopy(bytes, start, bins[i], 0, len);
                    start += len;
                }
                results[1] = bins;
            }
            return results;
        }

        private String getText(byte[] bytes, int datatype, int jsonLen) throws IOException, UnsupportedEncodingException {
            String text;
            // Datatypes 2 and 3 carry gzip JSON; jsonLen counts the compressed bytes, which are
            // inflated in 512-byte steps.
            if (datatype == 2 || datatype == 3) { //解压
                GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes, 3, jsonLen));
                ByteArrayOutputStream baOut = new ByteArrayOutputStream();
                byte[] data = new byte[512];
                int count;
                while ((count = in.read(data)) != -1) {
                    baOut.write(data, 0, count);
                }
                in.close();
                baOut.close();
                text = new String(baOut.toByteArray(), "UTF-8");
            } else {
                text = new String(bytes, 3, jsonLen, "UTF-8");//解析编码成文本
            }
            return text;
        }
    }
}
