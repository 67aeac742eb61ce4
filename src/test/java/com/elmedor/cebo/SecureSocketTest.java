/*
 * Tests CBTLSSocket, the app's TLS socket, against a local GameServer that sends back what it
 * receives. Setup launches the app and opens the app's socket to the server. Each test writes
 * bytes, asks for reads by length and tag, and checks the socketReadData and socketClosed calls
 * the game receives, including after closing and after the server drops the client.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.GameServer;

public class SecureSocketTest extends AppTestBase {
    private GameServer server;
    private CBTLSSocket socket;

    @Before
    public void openToTheGameServer() throws Exception {
        server = new GameServer("target/tls/game-server.p12", "stand-in");
        launch();
        socket = app.getSocket();
        assertTrue(socket.open("localhost", server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void readsExactLengthsWithTheirTagsThenCloses() throws Exception {
        socket.write("hello".getBytes("UTF-8"));
        socket.write("world!".getBytes("UTF-8"));
        // Reads deliver exactly the asked length across write boundaries: 7 bytes of "hello" plus
        // "world!" give "hellowo", leaving "rld!" for the 4-byte read, each reported with its tag.
        socket.read(7, 1);
        socket.read(4, 2);
        awaitGame("CBTLSSocket.socketReadData(" + Arrays.toString("rld!".getBytes("UTF-8")));
        assertEquals(Arrays.asList(
                "CBTLSSocket.socketReadData(" + Arrays.toString("hellowo".getBytes("UTF-8")) + ", 7, 1)",
                "CBTLSSocket.socketReadData(" + Arrays.toString("rld!".getBytes("UTF-8")) + ", 4, 2)"),
                game().subList(game().size() - 2, game().size()));

        socket.close();
        // A second close must not report again, so socketClosed appears exactly once.
        socket.close();
        assertTrue(socket.isClosed());
        // A write and a read after close must produce no data call.
        socket.write(new byte[] {1});
        socket.read(1, 3);
        Thread.sleep(100);
        assertEquals("CBTLSSocket.socketClosed()", game().get(game().size() - 1));
        assertEquals(1, game().stream().filter(line -> line.startsWith("CBTLSSocket.socketClosed")).count());
    }

    @Test
    public void closeEndsBothWorkerThreads() throws Exception {
        Object opened = field(socket, "socket");
        socket.close();
        // The failed open to port 1 replaces the inner socket object, so the threads of both
        // instances are checked.
        assertFalse(socket.open("localhost", 1));
        Object neverOpened = field(socket, "socket");
        socket.close();
        for (Object secure : new Object[] {opened, neverOpened}) {
            for (String name : new String[] {"readThread", "writeThread"}) {
                Thread thread = (Thread) field(secure, name);
                thread.join(2000);
                assertFalse(name + " ended", thread.isAlive());
            }
        }
    }

    @Test
    public void serverClosingReachesTheGame() throws Exception {
        socket.write(new byte[] {7});
        socket.read(1, 5);
        awaitGame("CBTLSSocket.socketReadData([7], 1, 5)");
        server.dropClient();
        // A read still pending when the server drops the client ends in socketClosed, never in
        // data with tag 6.
        socket.read(1, 6);
        awaitGame("CBTLSSocket.socketClosed()");
        assertFalse(game().stream().anyMatch(line -> line.endsWith(", 6)")));
    }
}
