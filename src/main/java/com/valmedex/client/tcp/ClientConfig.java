/*
 * Plain settings holder read by SocketClient: server host and port, and connect, heartbeat,
 * resend, reconnect and lifetime timings in seconds. It also holds the initial receive buffer
 * size, the protocol head, the heartbeat code and the JSON size from which sending gzips.
 */
package com.valmedex.client.tcp;

public class ClientConfig {
    /**
     * 连接超时时间：单位秒
     */
    public int connectTimeout;
    /**
     * 心跳发送频率：单位秒。
     */
    public int heartPeriod;

    /**
     * 命令重新发送频率：单位秒。不建议太小
     */
    public int reSendPeriod;

    /**
     * 重新连接频率: 单位秒
     */
    public int reconnectPeriod;

    /**
     * 命令生存时间：单位秒
     */
    public int survial;

    /**
     * 数据接收的缓存大小，该缓存大小会动态增长
     */
    public int receiveBufferSize;

    /**
     * 连接地址
     */
    public String host;

    /**
     * 连接端口
     */
    public int port;

    /**
     * 协议头。
     */
    public String protocolHead;

    /**
     * 心跳的发送编码。不要太大
     */
    public String heartCode;

    /**
     * 超出该长度，会进行压缩处理
     */
    public int compressSize;
}
