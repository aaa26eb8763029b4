/*
 * Tests AsynPlayer against Robolectric's ShadowMediaPlayer, where every source takes 100 ms to
 * prepare, and against a local HTTP server for the download path. The private mediaPlayer field is
 * read by reflection to see which player the component holds now. The started set collects each
 * shadow that reaches 1 ms of playback, so it counts the players that really played. The main
 * looper is advanced by hand for prepare callbacks to run.
 */
package co.com.ixdetro.AsynPlayer;

import android.media.MediaPlayer;
import android.os.Looper;

import com.example.extensions.Screen1;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AsynPlayerTest {
    /**
     * A set, so each player counts once however often its event runs.
     */
    private final Set<ShadowMediaPlayer> started = new HashSet<>();
    private Screen1 screen;
    private AsynPlayer player;
    private HttpServer server;

    @Before
    public void openScreen() {
        // As a device's decoder would: every source is a second of audio, prepared in 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Duration 1000 ms and preparation delay 100 ms, so an idle of 150 ms is enough for a
            // prepareAsync to finish.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 100);
            // Runs at 1 ms of playback, so a player lands in started only after it has been
            // started and has played.
            info.scheduleEventAtOffset(1, (mp, shadow) -> started.add(shadow));
            return info;
        });
        screen = Robolectric.buildActivity(Screen1.class).setup().get();
        player = screen.AsynPlayer1;
    }

    @After
    public void stopServer() {
        // server stays null in tests that never start it.
        if (server != null) {
            server.stop(0);
        }
    }

    private MediaPlayer current() throws Exception {
        // The field name must match AsynPlayer's field; renaming that field breaks these tests.
        Field field = AsynPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(player);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playOfUrlStartsWhenPrepared() throws Exception {
        player.PlayofUrl("http://127.0.0.1/song.mp3");
        // Before the looper moves, the 100 ms preparation has not ended, so OnPrepared must not
        // have fired yet.
        assertFalse(screen.events.contains("OnPrepared[]"));
        idle(150);
        assertEquals(State.STARTED, shadowOf(current()).getState());
        assertTrue(screen.events.contains("OnPrepared[]"));
    }

    @Test
    public void playOfUrlAgainReleasesThePlayerBefore() throws Exception {
        player.PlayofUrl("http://127.0.0.1/first.mp3");
        MediaPlayer first = current();
        player.PlayofUrl("http://127.0.0.1/second.mp3");
        idle(150);
        // The first player must be released as soon as a second URL is played. Because it never
        // prepares, only one OnPrepared is seen.
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(State.STARTED, shadowOf(current()).getState());
        assertEquals(1, Collections.frequency(screen.events, "OnPrepared[]"));
    }

    @Test
    public void pauseStopAndResetActOnTheLastPlayer() throws Exception {
        player.PlayofUrl("http://127.0.0.1/song.mp3");
        idle(150);
        MediaPlayer first = current();
        player.Pause();
        assertEquals(State.PAUSED, shadowOf(first).getState());
        player.Stop();
        assertEquals(State.STOPPED, shadowOf(first).getState());
        // After Reset the player is released, so the later Pause and Stop must leave it in END
        // without throwing, and the next PlayofUrl must build a new player.
        player.Reset();
        player.Pause();
        player.Stop();
        assertEquals(State.END, shadowOf(first).getState());
        player.PlayofUrl("http://127.0.0.1/song.mp3");
        assertNotSame(first, current());
    }

    @Test
    public void playAudioDownloadsToTheCacheThenPlays() throws Exception {
        // 40000 bytes in a repeating pattern, so a short, padded or misordered copy fails the byte
        // comparison.
        byte[] song = new byte[40000];
        for (int i = 0; i < song.length; i++) {
            song[i] = (byte) (i * 31);
        }
        // The server answers only once playAudio has returned, as a block must not wait on the
        // network.
        CountDownLatch returned = new CountDownLatch(1);
        AtomicBoolean answeredAfterReturn = new AtomicBoolean();
        // Port 0 lets the system pick a free port, read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", exchange -> {
            try {
                // Waits up to 2 s for the latch, which is counted down only after both playAudio
                // calls return. answeredAfterReturn is true only if the calls returned before any
                // bytes were sent.
                answeredAfterReturn.set(returned.await(2, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, song.length);
            exchange.getResponseBody().write(song);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // No context serves "/missing.mp3", so the server answers 404. That source must not start
        // a player.
        player.playAudio(base + "/missing.mp3");
        player.playAudio(base + "/song.mp3");
        returned.countDown();
        // Up to 200 rounds of 10 ms real sleep plus 10 ms of looper time give the download thread
        // and the prepare about two seconds to finish.
        for (int i = 0; i < 200 && started.isEmpty(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(answeredAfterReturn.get());
        // The download is written to "mediafile" in the cache directory, and its bytes must match
        // what the server sent.
        assertArrayEquals(song, Files.readAllBytes(new File(screen.getCacheDir(), "mediafile").toPath()));
        assertEquals(1, started.size());
        assertEquals(State.STARTED, started.iterator().next().getState());
    }
}
