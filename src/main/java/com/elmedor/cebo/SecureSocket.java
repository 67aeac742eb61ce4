/*
 * Wraps a TLS client socket so that reads and writes run on two background threads instead of on
 * the caller's thread. Callers queue requests with readData(len, tag) and writeData(bytes). Each
 * worker thread sleeps on its queue's monitor, takes one item at a time and performs the blocking
 * I/O. A completed read hands the full buffer and its tag to the delegate's ssReadData, while end
 * of stream, I/O errors and close() report ssClosed. Both threads share the volatile socket and
 * _closed fields, and close() sets the flag and wakes both threads so their loops can end.
 */
package com.elmedor.cebo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class SecureSocket {

    /**
     * Read worker, started by the constructor: it takes one queued request at a time and performs
     * it outside the queue lock, so callers of readData(len, tag) never block on socket I/O, and
     * requests run in the order they were queued.
     */
    private Thread readThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (!_closed) {
                try {
                    ReadStruct readStruct;

                    synchronized (readQueue) {
                        readStruct = readQueue.poll();

                        // Testing _closed under the lock matters: if close() has already set it
                        // and sent its notify, waiting here would sleep with nothing left to wake
                        // it.
                        if (readStruct == null && !_closed) {
                            // The loop goes round again if poll still finds nothing after waking.
                            // close() wakes it to end.
                            readQueue.wait();
                            readStruct = readQueue.poll();
                        }
                    }

                    // readStruct can still be null after a wake from close() or a spurious wakeup;
                    // the outer loop then checks _closed again.
                    if (readStruct != null) {
                        readImpl(readStruct.len, readStruct.tag);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    private final Queue<ReadStruct> readQueue = new ConcurrentLinkedQueue<>();
    private Queue<byte[]> writeQueue = new ConcurrentLinkedQueue<>();

    /**
     * Write worker that mirrors the read worker: buffers leave the queue in the order writeData
     * added them, and each is written whole before the next is taken.
     */
    private Thread writeThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (!_closed) {
                try {
                    byte[] data;

                    synchronized (writeQueue) {
                        data = writeQueue.poll();
                        if (data == null && !_closed) {
                            writeQueue.wait();
                            data = writeQueue.poll();
                        }
                    }

                    if (data != null)
                        writeImpl(data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Volatile so the worker threads see changes made by open() and close() without holding a
     * lock; readers copy it into a local first, because close() can set it to null at any moment.
     */
    private volatile Socket socket = null;
    private volatile boolean _closed = false;

    /**
     * One pending read: len is the exact number of bytes to collect, and tag is passed back
     * unchanged to ssReadData so the delegate can match the result to its request.
     */
    private class ReadStruct {
        public int len;
        public int tag;

        public ReadStruct(int len, int tag) {
            this.len = len;
            this.tag = tag;
        }
    }

    /**
     * Held weakly, so this object does not keep the delegate alive.
     */
    private WeakReference<ISecureSocketDelegate> delegate = null;

    /**
     * Both worker threads start here, before any socket exists, and idle on their queues until
     * requests arrive or close() ends them.
     */
    public SecureSocket(ISecureSocketDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
        readThread.start();
        writeThread.start();
    }

    /**
     * Connects through the default SSLSocketFactory. Requests the workers take before this call
     * are dropped, because readImpl and writeImpl skip their work while isClosed() is true.
     */
    public void open(String host, int port) throws IOException {
        SocketFactory factory = SSLSocketFactory.getDefault();
        socket = factory.createSocket(host, port);
    }

    /**
     * Closes an open socket. ssClosed is sent from finally, so it still fires when socket.close()
     * throws. Both worker threads end, even when the socket was never opened.
     */
    public synchronized void close() {
        // ssClosed is reported only when a socket was open at that moment; a second close(), or a
        // close before open(), only stops the threads.
        if (!isClosed()) {
            try {

                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                delegate.get().ssClosed();
            }
        }
        // Set before the notifies so that a woken worker sees the flag and leaves its loop instead
        // of waiting again.
        _closed = true;
        synchronized (readQueue) {
            readQueue.notify();
        }
        synchronized (writeQueue) {
            writeQueue.notify();
        }
    }

    /**
     * Does one stream read into data at offset read, asking for at most len - read bytes; for
     * example, with len 10 and read 4 it asks for up to 6. It returns the count, or 0 when the
     * stream ended, the socket is gone or an I/O error occurred; end of stream and errors also
     * close the socket.
     */
    private int readData(byte[] data, int read, int len) {
        if (!isClosed()) {
            try {
                Socket s = socket;
                if (s != null) {
                    InputStream in = s.getInputStream();

                    int count = in.read(data, read, len - read);

                    if (count > 0) {
                        return count;
                    } else {
                        close();
                    }
                } else {
                    // The socket was cleared between the isClosed check and the local copy, so the
                    // delegate is told the connection is gone.
                    delegate.get().ssClosed();
                }
            } catch (IOException e) {
                e.printStackTrace();
                close();
            }
        }
        return 0;
    }

    public boolean isClosed() {
        return (socket == null || socket.isClosed());
    }

    /**
     * Queues a request for exactly len bytes and wakes the read worker, then returns at once; the
     * data arrives later through ssReadData with the same tag.
     */
    public void readData(int len, int tag) {
        synchronized (readQueue) {
            readQueue.add(new ReadStruct(len, tag));
            readQueue.notify();
        }
    }

    /**
     * Loops because one stream read can return fewer bytes than asked. For example, 8 bytes
     * arriving as 5 then 3 take read to 5, then 8, and the loop ends. If any step returns 0, the
     * partial buffer is dropped and no ssReadData is sent.
     */
    private void readImpl(int len, int tag) {
        try {
            byte buff[] = new byte[len];

            int read = 0;

            while (read < len) {
                int count = readData(buff, read, len);
                if (count > 0) {
                    read += count;
                } else
                    return;
            }

            delegate.get().ssReadData(buff, len, tag);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            delegate.get().ssClosed();
        }
    }

    /**
     * The array is queued by reference, so changes the caller makes before the write worker
     * reaches it are part of what is sent.
     */
    public void writeData(byte[] data) {
        synchronized (writeQueue) {
            writeQueue.add(data);
            writeQueue.notify();
        }
    }

    /**
     * A write failure calls close(), which reports ssClosed and stops both workers.
     */
    private void writeImpl(byte[] data) {
        if (!isClosed()) try {
            Socket s = socket;
            if (s != null) {
                OutputStream out = s.getOutputStream();

                out.write(data);
            } else {
                delegate.get().ssClosed();
            }
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
    }
}
