/*
 * Stand-in for the game's TLS server (not here): a TLS server on loopback that sends back what it
 * receives. Its self-signed key comes from the keystore the build makes (target/tls); the run or
 * test gives the JVM that same keystore as its trust store.
 */
package stubs.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class GameServer {
    private final SSLServerSocket serverSocket;
    private volatile Socket client;

    public GameServer(String keyStorePath, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        serverSocket = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "GameServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Closes the connection of the client, as a server that ends the session does.
     */
    public void dropClient() throws IOException {
        if (client != null) {
            client.close();
        }
    }

    public void close() throws IOException {
        dropClient();
        serverSocket.close();
    }

    private void serve() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                client = socket;
                try (InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        out.flush();
                    }
                } catch (IOException e) {
                    // the client or the server ended the connection
                }
            }
        } catch (IOException e) {
            // the server was closed
        }
    }
}
