/*
 * Holds the app-wide objects. onCreate publishes the instance, builds the shared CoreManager from
 * resources, and prepares a socket Connection to the chat host and port without opening it. Other
 * code reaches these objects through getInstance(), so that code works only after onCreate has
 * run. Connection.connect opens the socket on its own thread and reads until the server ends the
 * stream, and isConnected can be polled from any thread while that happens.
 */
package com.sk.weichat;

import android.app.Application;
import android.util.Log;

import com.sk.weichat.ui.base.CoreManager;

import java.io.IOException;
import java.net.Socket;

public class MyApplication extends Application {
    private static MyApplication instance;
    private CoreManager coreManager;
    private Connection connection;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that code run from CoreManager or from later activities can already call
        // getInstance().
        instance = this;
        coreManager = new CoreManager(this);
        // This only stores host and port; no socket is opened until connect() is called.
        connection = new Connection(getString(R.string.chat_host), getResources().getInteger(R.integer.chat_port));
    }

    public CoreManager getCoreManager() {
        return coreManager;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * 聊天服务器的连接：在后台线程打开，一直保持到服务器关闭它
     */
    public static class Connection {
        private final String host;
        private final int port;
        /**
         * volatile because the reader thread writes it and other threads read it in isConnected.
         */
        private volatile Socket socket;

        Connection(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public boolean isConnected() {
            // Copied to a local so that all three checks look at the same socket.
            Socket current = socket;
            return current != null && current.isConnected() && !current.isClosed();
        }

        public void connect() {
            new Thread(() -> {
                // try-with-resources closes the socket when the loop ends or throws. The field
                // still points at that socket afterwards, and isConnected then turns false through
                // isClosed.
                try (Socket opened = new Socket(host, port)) {
                    socket = opened;
                    // read() blocks, and returns -1 only when the server closes the stream, so the
                    // thread lives exactly as long as the connection.
                    while (opened.getInputStream().read() != -1) {
                        // the chat server sends nothing this part of the app reads
                    }
                } catch (IOException e) {
                    // A failed connect and a dropped connection both end here. Nothing retries, so
                    // another connect() call is needed.
                    Log.w("Connection", "chat connection closed", e);
                }
            }).start();
        }
    }
}
