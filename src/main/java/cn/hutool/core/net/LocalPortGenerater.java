/*
 * Finds a free local port by probing candidates upward from a starting number kept in a shared
 * atomic counter. A candidate counts as free only if it lies in 0..65535 and both a TCP server
 * socket and a UDP datagram socket can bind to it; each socket is closed right after the probe.
 * generate keeps incrementing the counter until a probe succeeds, and leaves it on the port it
 * found, so the next call starts from there.
 */
package cn.hutool.core.net;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地端口生成<br>
 * 此类产生可用的本地端口
 *
 * <p>
 * 此类会检查给定的端口是否可用，如果可用则返回，否则会查找下一个可用端口。<br>
 * TCP和UDP的同一端口分别检测
 *
 */
public class LocalPortGenerater implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * Next candidate port; it moves only when a probe fails, so a port found free is returned
     * without moving past it.
     */
    public final AtomicInteger alternativePort;

    /**
     * 构造，自增端口
     *
     * @param port 指定初始端口
     */
    public LocalPortGenerater(int port) {
        alternativePort = new AtomicInteger(port);
    }

    /**
     * 获取下一个可用的端口，如果给定的端口是可用的，返回。
     *
     * @return 查找到的可用端口
     */
    public int generate() {
        int port = alternativePort.get();
        while (!isUsableLocalPort(port)) {
            // Example: starting at 8080 with 8080 busy, the counter becomes 8081 and that port is
            // probed next.
            port = alternativePort.incrementAndGet();
        }
        return port;
    }

    /**
     * 检测端口是否在有效范围内，且TCP和UDP均可绑定
     */
    private static boolean isUsableLocalPort(int port) {
        if (port < 0 || port > 65535) {
            return false;
        }
        // Binding fails if another TCP listener holds the port; try-with-resources releases the
        // port at once.
        try (ServerSocket serverSocket = new ServerSocket(port)) {
            serverSocket.setReuseAddress(true);
        } catch (IOException ignored) {
            return false;
        }
        // UDP is checked separately because a port free for TCP may still be taken for UDP.
        try (DatagramSocket datagramSocket = new DatagramSocket(port)) {
            datagramSocket.setReuseAddress(true);
        } catch (IOException ignored) {
            return false;
        }
        return true;
    }

}
