/*
 * Tests MediaStyleNotification by posting notifications through the component and reading them
 * back from the shadow NotificationManager. posted() expects exactly one notification under id 1,
 * so a playing and a paused notification must replace each other. tap() sends an action's
 * PendingIntent and idles the looper so the component receives it and raises ActionButtonClick
 * with the button's label. The controller is kept so one test can destroy the screen and check
 * what happens after.
 */
package co.com.ixdetro.MediaStyleNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Looper;

import com.example.extensions.Screen1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaStyleNotificationTest {
    private ActivityController<Screen1> controller;
    private Screen1 screen;
    private MediaStyleNotification notification;
    private ShadowNotificationManager manager;

    @Before
    public void openScreen() {
        controller = Robolectric.buildActivity(Screen1.class).setup();
        screen = controller.get();
        notification = screen.MediaStyleNotification1;
        manager = shadowOf(screen.getSystemService(NotificationManager.class));
    }

    private Notification posted() {
        // Exactly one notification must exist, and it must be the one posted under id 1.
        assertEquals(1, manager.getAllNotifications().size());
        return manager.getNotification(1);
    }

    private static String[] labels(Notification n) {
        String[] labels = new String[n.actions.length];
        for (int i = 0; i < labels.length; i++) {
            // Labels come from the action titles in order, so the playing notification gives
            // {"Pause"} and the paused one gives {"Play", "Exit"}.
            labels[i] = n.actions[i].title.toString();
        }
        return labels;
    }

    private void tap(Notification n, int action) throws PendingIntent.CanceledException {
        n.actions[action].actionIntent.send();
        // Delivery of the sent intent is posted to the main looper; without the idle no event
        // would be raised yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playingNotificationIsOngoingWithPause() {
        notification.PlayingNotification("android.R.drawable.ic_media_play", "Song", "Artist", "Album");
        Notification n = posted();
        assertEquals("Song", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Artist", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Album", n.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        assertArrayEquals(new String[] {"Pause"}, labels(n));
        // An exact compare, so the playing notification must carry the ongoing flag and no other
        // flag.
        assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags);
        // The icon name is resolved through Utils.IconResource, so both the full
        // "android.R.drawable." form and the bare name must give this id.
        assertEquals(android.R.drawable.ic_media_play, n.getSmallIcon().getResId());
        assertEquals(Screen1.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        assertTrue(shadowOf(n.actions[0].actionIntent).isImmutable());
        // The notification's channel must have been created on the manager before posting.
        assertNotNull(screen.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
    }

    @Test
    public void pausedNotificationReplacesItWithPlayAndExit() {
        notification.PlayingNotification("ic_media_play", "Song", "Artist", "Album");
        notification.PausedNotification("ic_media_pause", "Song", "Artist", "Album");
        Notification n = posted();
        assertArrayEquals(new String[] {"Play", "Exit"}, labels(n));
        // The paused notification drops the ongoing flag, so it can be swiped away.
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(android.R.drawable.ic_media_pause, n.getSmallIcon().getResId());
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        for (Notification.Action action : n.actions) {
            assertTrue(shadowOf(action.actionIntent).isImmutable());
        }
        assertNotNull(screen.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
    }

    @Test
    public void tappedActionsComeBackUntilTheScreenIsDestroyed() throws Exception {
        notification.PlayingNotification("ic_media_play", "Song", "Artist", "Album");
        tap(posted(), 0);
        assertEquals("ActionButtonClick[Pause]", screen.events.get(screen.events.size() - 1));
        notification.PausedNotification("ic_media_pause", "Song", "Artist", "Album");
        Notification paused = posted();
        tap(paused, 0);
        assertEquals("ActionButtonClick[Play]", screen.events.get(screen.events.size() - 1));
        tap(paused, 1);
        assertEquals("ActionButtonClick[Exit]", screen.events.get(screen.events.size() - 1));
        // ActionButton holds the label of the last button tapped.
        assertEquals("Exit", notification.ActionButton());

        int before = screen.events.size();
        // After the screen is destroyed, the notification must be gone and a tap on its old intent
        // must raise no event.
        controller.pause().stop().destroy();
        tap(paused, 1);
        assertEquals(before, screen.events.size());
        assertTrue(manager.getAllNotifications().isEmpty());
    }

    @Test
    public void cancelAndMoveToBackground() {
        notification.PausedNotification("ic_media_pause", "Song", "Artist", "Album");
        notification.CancelNotification();
        assertTrue(manager.getAllNotifications().isEmpty());
        // isTaskMovedToBack is true only if the component called moveTaskToBack on the screen.
        notification.MoveTaskToBackground();
        assertTrue(shadowOf(screen).isTaskMovedToBack());
    }

    @Test
    public void largeIconComesFromTheAssets() {
        notification.LargeIcon("largeicon.png");
        notification.PlayingNotification("ic_media_play", "Song", "Artist", "Album");
        assertEquals(Icon.TYPE_BITMAP, posted().getLargeIcon().getType());

        // A missing asset still sets the property as given, but Utils gives no bitmap, so the next
        // notification has no large icon.
        notification.LargeIcon("missing.png");
        assertEquals("missing.png", notification.LargeIcon());
        notification.PausedNotification("ic_media_pause", "Song", "Artist", "Album");
        assertNull(posted().getLargeIcon());
    }
}
