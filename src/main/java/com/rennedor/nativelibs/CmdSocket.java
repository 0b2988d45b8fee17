package com.rennedor.nativelibs;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * Receives the camera's key presses: one UDP datagram per press on PORT of this device, whose
 * first byte is the key (1 shutter, 2 record, 3 zoom in, 4 zoom out). The key thread hands each
 * to the handler as message 21 to 24. The socket only listens; it sends nothing.
 */
public class CmdSocket {
    private static final String TAG = "CmdSocket";
    public static final int PORT = 20001;

    private DatagramSocket socket;
    private volatile Handler handler;
    private volatile Thread keyThread;

    public CmdSocket(Context context) {
        try {
            socket = new DatagramSocket(PORT);
            // Wakes the key thread now and then, so that it sees when it is stopped.
            socket.setSoTimeout(200);
        } catch (IOException e) {
            Log.e(TAG, "CmdSocket: port " + PORT, e);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void startRunKeyThread() {
        if (socket == null) {
            return;
        }
        keyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramPacket packet = new DatagramPacket(new byte[64], 64);
                while (keyThread == Thread.currentThread()) {
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        continue;
                    } catch (IOException e) {
                        // The socket was closed by stopSocket.
                        return;
                    }
                    int key = packet.getLength() > 0 ? packet.getData()[0] : 0;
                    Handler target = handler;
                    if (key >= 1 && key <= 4 && target != null) {
                        target.sendEmptyMessage(20 + key);
                    }
                }
            }
        });
        keyThread.start();
    }

    /**
     * Ends the key thread; the socket stays open for the next startRunKeyThread.
     */
    public void stopRunKeyThread() {
        keyThread = null;
    }

    public void stopSocket() {
        keyThread = null;
        if (socket != null) {
            socket.close();
        }
    }
}
