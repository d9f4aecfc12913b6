/*
 * Tests the Tiny Model button, the seventh option, with stta.model.url pointed at a local server.
 * The first test has the server hand out random bytes under the model's name and expects a
 * progress status, then a failure, and no file left in the models folder. The second test uses a
 * port with nothing listening, and then shows that a click with the file already present reports
 * it instead of fetching.
 */
package com.solrolix;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadTest {
    /** The file behind this part's Tiny Model button, the seventh option. */
    private static final String TINY = System.getProperty("stta.test.tinyModel");

    @TempDir
    Path dir;

    @Test
    void aServedModelIsFetchedWithProgressThenRefusedOnItsChecksum() throws Exception {
        Path served = Files.createDirectories(dir.resolve("served"));
        // 30,000 seeded random bytes, the same on every run, stand where the model should be.
        byte[] notAModel = new byte[30_000];
        new Random(1).nextBytes(notAModel);
        Files.write(served.resolve(TINY), notAModel);
        // Port 0 lets the system pick a free loopback port, which is read back for the URL.
        HttpServer server = SimpleFileServer.createFileServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
                served, SimpleFileServer.OutputLevel.NONE);
        server.start();
        Path gameDir = Files.createDirectories(dir.resolve("game"));
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
        try (GameSession game = GameSession.start(gameDir, "stta.model.url=" + url)) {
            game.send("config");
            game.await("6. Status:");
            game.send("click 7");
            game.await("[screen] Status: Downloading " + TINY + "... ");
            game.await("[screen] Status: Failed to download " + TINY + "!");
        } finally {
            server.stop(0);
        }
        // The failed download must leave nothing under the model's name in the models folder.
        assertFalse(Files.exists(gameDir.resolve(".stta-models").resolve(TINY)));
    }

    @Test
    void anUnreachableServerFailsAndAPresentModelIsNotFetched() throws Exception {
        int closedPort;
        // Binding and then closing a socket yields a port that was just free, so the connection is
        // expected to be refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort + "/";
        try (GameSession game = GameSession.start(dir, "stta.model.url=" + url)) {
            game.send("config");
            game.await("6. Status:");
            game.send("click 7");
            game.await("[screen] Status: Failed to download " + TINY + "!");

            // The game has created .stta-models by this point, or this write would fail.
            Files.writeString(dir.resolve(".stta-models").resolve(TINY), "present");
            game.send("click 7");
            game.await("[screen] Status: " + TINY + " already exists");
        }
    }
}
