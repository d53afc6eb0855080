/* Stand-in for the platform's com.talbero.argo.business.bento.TestBentoServer, which is not in this tree. */
package com.talbero.argo.business.bento;

import com.talbero.community.message.Message;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A Bento message sink for tests: listens on a TCP port and collects the messages clients send, each framed as a
 * 4-byte length followed by that many bytes of a Bento tree.
 */
public class TestBentoServer {
    private static final Logger LOGGER = Logger.getLogger(TestBentoServer.class);
    private final int _port;
    private final LinkedBlockingQueue<Message> _received = new LinkedBlockingQueue<>();
    private ServerSocket _serverSocket;
    private Thread _acceptThread;

    public TestBentoServer(int inPort) {
        _port = inPort;
    }

    /** Starts listening (in a background thread). */
    public synchronized void start() {
        try {
            _serverSocket = new ServerSocket(_port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + _port, e);
        }
        _acceptThread = new Thread(this::acceptLoop, "TestBentoServer-" + _port);
        _acceptThread.setDaemon(true);
        _acceptThread.start();
    }

    private void acceptLoop() {
        while (!_serverSocket.isClosed()) {
            try {
                Socket socket = _serverSocket.accept();
                Thread reader = new Thread(() -> readLoop(socket), "TestBentoServer-reader");
                reader.setDaemon(true);
                reader.start();
            } catch (SocketException e) {
                return; // closed by shutdown
            } catch (IOException e) {
                LOGGER.warn("accept failed: " + e);
            }
        }
    }

    private void readLoop(Socket inSocket) {
        try (Socket socket = inSocket; DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                int length = in.readInt();
                byte[] payload = new byte[length];
                in.readFully(payload);
                _received.add(new Message(payload));
            }
        } catch (EOFException | SocketException e) {
            LOGGER.debug("client disconnected");
        } catch (IOException e) {
            LOGGER.warn("reading a Bento message failed: " + e);
        }
    }

    /** Waits up to inTimeout for inCount messages; answers (and removes) the messages received by then. */
    public List<Message> awaitMessages(int inCount, int inTimeout, TimeUnit inUnit) throws InterruptedException {
        List<Message> messages = new ArrayList<>();
        long deadline = System.nanoTime() + inUnit.toNanos(inTimeout);
        while (messages.size() < inCount) {
            long left = deadline - System.nanoTime();
            Message message = left > 0 ? _received.poll(left, TimeUnit.NANOSECONDS) : null;
            if (message == null) {
                break;
            }
            messages.add(message);
        }
        _received.drainTo(messages);
        return messages;
    }

    /** Stops listening. */
    public synchronized void shutdown() {
        try {
            if (_serverSocket != null) {
                _serverSocket.close();
            }
        } catch (IOException e) {
            LOGGER.warn("closing failed: " + e);
        }
        _serverSocket = null;
    }
}
