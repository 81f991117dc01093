/*
 * Stand-in for the UDP device that the app controls (not the real device or its firmware).
 * Run: java stubs/DeviceStandIn.java [port]   (default 6000)
 * It listens on 127.0.0.1, prints each datagram it gets (such as "sx," or "lx50,ly50,rx50,ry50,"),
 * and sends each line typed on standard input (such as "a:57,b:23") to whoever sent to it last.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

public class DeviceStandIn {
    private static volatile SocketAddress lastSender;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6000;
        DatagramSocket socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        System.out.println("device stand-in listening on 127.0.0.1:" + port);
        Thread receiver = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (Exception e) {
                    return;
                }
                lastSender = packet.getSocketAddress();
                System.out.println(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
        });
        receiver.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (lastSender == null) {
                System.out.println("nothing has sent to the device yet");
                continue;
            }
            byte[] data = line.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, lastSender));
        }
        // Standard input has ended: keep printing what arrives.
        receiver.join();
    }
}
