/*
 * Starts Screen1 under Robolectric and calls one block of each extension in turn, printing what
 * comes back instead of asserting it. The media info provider is set before the activity is built,
 * so any player the screen creates later finds a stream it knows. The main looper is advanced by
 * hand after the blocks that post work, because Robolectric runs posted work only when the looper
 * is idled.
 */
package com.example.extensions;

import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Opens Screen1 and calls one block of each extension, printing what comes back. */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() {
        // The device's decoder knows every stream as one second of audio.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();

        System.out.println("ConnectivityPremium1.IsConnectedNetwork: " + screen.ConnectivityPremium1.IsConnectedNetwork());

        screen.AsynPlayer1.PlayofUrl("http://127.0.0.1/song.mp3");
        // Advancing the paused main looper by a second lets the asynchronous prepare complete, and
        // whatever the player posts in that second runs, so its events reach Screen1 before the
        // next block.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        screen.MediaStyleNotification1.LargeIcon("largeicon.png");
        screen.MediaStyleNotification1.PlayingNotification("android.R.drawable.ic_media_play", "Song", "Artist", "Album");
        System.out.println("MediaStyleNotification1 posted: " + shadowOf(screen.getSystemService(android.app.NotificationManager.class)).getAllNotifications().size());

        screen.Viewpager1.TabsGroup(screen.TabLine, screen.PagerHolder, new YailList(screen.Page1, screen.Page2, screen.Page3));
        // Pages are counted from 1, so 2 selects Page2, the middle arrangement; the idle runs any
        // work the selection posted before Page is read.
        screen.Viewpager1.CurrentPage(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Viewpager1.Page: " + screen.Viewpager1.Page());
    }
}
