/*
 * Sends text datagrams to a server and turns replies arriving on the same socket into local
 * broadcasts. getUDPClient hands out one shared instance; getSocket opens the socket lazily and
 * starts the receive loop on ThreadPoolUtil, and send opens it on first use. release closes the
 * socket and stops the loop, after which the next getSocket opens a new socket with a fresh loop.
 */
package com.velvetix.blgproject.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

public class UDPClient {
    private DatagramSocket socket;
    private Context context;
    private InetAddress hostAddress;    //服务端主机地址对象
    private DatagramPacket packetSend;  //数据包
    /**
     * Stop flag for the receive loop; getSocket clears it when opening a socket, while release, a
     * failed open or a read error sets it.
     */
    private boolean isReceive;
    public static UDPClient udpClient;
    public static String serverHost = "192.168.199.168";
    public static int serverPort = 6000;
    /**
     * Last value from the first item of a reply, used to skip repeated broadcasts; it starts
     * empty.
     */
    private String mData = "";
    private static final String TAG = "UDPClient";

    public UDPClient(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later contexts are ignored.
     */
    public static UDPClient getUDPClient(Context context) { //获取单例
        synchronized (UDPClient.class) {
            if (udpClient == null) {
                udpClient = new UDPClient(context);
            }
        }
        return udpClient;
    }

    /**
     * 生成一个本地随机socket
     */
    public DatagramSocket getSocket() {
        synchronized (UDPClient.class) {
            if (socket == null) {
                try {
                    // Binds to any free local port, which is where replies arrive.
                    socket = new DatagramSocket();
                    isReceive = false;
                    receive();
                } catch (Exception e) {
                    // If the constructor threw, socket stays null and the next call tries again.
                    isReceive = true;
                    e.printStackTrace();
                }
            }
        }
        return socket;
    }

    /**
     * 发送报文
     * @param data  数据
     * @param serverHost    服务器主机地址
     * @param serverPort    服务器端开辟的连接端口
     * @return 发送的数据
     */
    public String send(String data, String serverHost, int serverPort) {
        try {
            hostAddress = InetAddress.getByName(serverHost);    //实例化服务端主机地址对象
            // Bytes use the platform default charset; an unknown host or a send error is only
            // printed, and data is returned either way.
            packetSend = new DatagramPacket(data.getBytes(),data.getBytes().length, hostAddress, serverPort); //实例化数据包
            if (socket != null) {
                socket.send(packetSend);
            } else {
                getSocket().send(packetSend);
            }
        } catch (Exception e) {  //socket异常
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 接收服务端反馈的数据
     */
    public void receive() {
        // The loop keeps to the socket it was started with and ends once that socket is closed.
        final DatagramSocket loopSocket = socket;
        ThreadPoolUtil.execute(new Runnable() {
            public void run() {
                while (!isReceive && !loopSocket.isClosed()) {    //是否正在接收
                    // Replies longer than 1024 bytes are cut to fit the buffer.
                    byte[] buffer = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);  //实例化数据包
                    try {
                        loopSocket.receive(packet); //从建立的socket连接中接收数据
                        String received = new String(packet.getData(), 0, packet.getLength());   //获取收到的字符串
                        // A reply is read as comma-separated key:value items. Example: "a:5,b:7"
                        // broadcasts 5 as mData if it differs from the last first value, and 7 as
                        // mData2 every time; items past the second are ignored.
                        List<String> items = Arrays.asList(received.split(","));
                        for (int i = 0; i < items.size(); i++) {
                            List<String> item = Arrays.asList(items.get(i).split(":"));
                            // Items without a colon are skipped, so a first item without one
                            // leaves mData unchanged.
                            if (item.size() < 2) {
                                continue;
                            }
                            if (i==0){
                                if (!item.get(1).equals(mData)) {
                                    Intent intentMain = new Intent();
                                    intentMain.putExtra("mData", item.get(1));
                                    intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intentMain.setAction("baogaichejian.blgproject.data");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentMain);
                                }
                                mData = item.get(1);
                            }else if (i==1) {
                                Intent intentMain = new Intent();
                                intentMain.putExtra("mData2", item.get(1));
                                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentMain.setAction("baogaichejian.blgproject.data2");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intentMain);
                            }
                        }
                        Log.d(TAG, "receive-----mData---" + received);
                    }catch (IOException e) {
                        e.printStackTrace();
                        // An IOException on the open socket ends the loop. The one thrown when
                        // release closes the socket leaves the flag to release and to the next
                        // socket's loop.
                        if (!loopSocket.isClosed()) {
                            isReceive = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * 开启子线程发送数据
     */
    public void sendMsg(final String msg, final String serverHost, final int serverPort) {
        // Runs send on the pool so the host lookup and the send happen off the calling thread.
        ThreadPoolUtil.execute(new Runnable() {
            public void run() {
                send(msg, serverHost, serverPort);
            }
        });
    }

    public void release() {
        if (socket != null) {
            try {
                socket.close(); //关闭数据报套接字
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the field lets the next getSocket open a new socket and loop.
            socket = null;
            isReceive = true;
        }
    }

}
