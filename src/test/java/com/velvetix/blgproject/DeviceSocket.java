package com.velvetix.blgproject;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/** The device, played in the tests by a DatagramSocket on 127.0.0.1. */
class DeviceSocket {
    final DatagramSocket socket;
    private InetSocketAddress lastSender;

    DeviceSocket() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        socket.setSoTimeout(50);
    }

    int port() {
        return socket.getLocalPort();
    }

    int lastSenderPort() {
        return lastSender.getPort();
    }

    /** Runs the main looper until the next datagram arrives, for five seconds at most. */
    String receive() throws IOException {
        byte[] buffer = new byte[1024];
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            }
            lastSender = (InetSocketAddress) packet.getSocketAddress();
            return new String(packet.getData(), 0, packet.getLength());
        }
        fail("the device got nothing");
        return null;
    }

    /** Sends to whoever sent to the device last. */
    void send(String data) throws IOException {
        socket.send(new DatagramPacket(data.getBytes(), data.length(), lastSender));
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!condition.call()) {
            fail("timed out");
        }
    }
}
