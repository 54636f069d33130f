package com.obletec.dream.ble.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Wi-Fi light (test side only, not app code): listens on TCP 127.0.0.1:5000,
 * the light's port, and keeps each frame it receives (nine bytes a frame). The app reaches it
 * when the "wifi_host" preference is "127.0.0.1" before NetConnect is first built.
 * One daemon thread serves one connection at a time; stop() closes both sockets and ends it.
 * <pre>
 * StubWifiLight light = new StubWifiLight();
 * light.start();
 * ... the app connects and sends ...
 * light.frames();   // the frames received so far, oldest first (they arrive asynchronously)
 * light.stop();
 * </pre>
 */
public class StubWifiLight {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 5000;
    private static final int FRAME_LENGTH = 9;

    private final List<byte[]> frames = new CopyOnWriteArrayList<byte[]>();
    private ServerSocket server;
    private volatile Socket client;
    private Thread thread;

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(HOST, PORT));
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "StubWifiLight");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        try {
            while (true) {
                client = server.accept();
                try {
                    DataInputStream in = new DataInputStream(client.getInputStream());
                    while (true) {
                        byte[] frame = new byte[FRAME_LENGTH];
                        in.readFully(frame);
                        frames.add(frame);
                    }
                } catch (IOException e) {
                    // the app closed the connection: wait for the next one
                } finally {
                    client.close();
                }
            }
        } catch (IOException e) {
            // stop() closed the server socket
        }
    }

    public void stop() throws IOException, InterruptedException {
        server.close();
        Socket socket = client;
        if (socket != null) {
            socket.close();
        }
        thread.join(1000);
    }

    /** Sends these bytes to the app over the connection it opened, as the light's answer. */
    public void reply(byte[] bytes) throws IOException {
        client.getOutputStream().write(bytes);
    }

    public List<byte[]> frames() {
        return new ArrayList<byte[]>(frames);
    }
}
