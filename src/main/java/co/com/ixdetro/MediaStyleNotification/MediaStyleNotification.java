/*
 * An App Inventor extension that posts a media-control notification under id 1, in a playing form
 * with a Pause action or a paused form with Play and Exit actions, while tapping the body reopens
 * the app. Each action sends a broadcast whose action is the package name, or the package name
 * plus "-Exit", carrying an "extra" string. A receiver registered on resume stores that string and
 * raises ActionButtonClick, and ActionButton reads it afterwards. On destroy every notification is
 * cancelled and the receiver unregistered; the LargeIcon property supplies the asset path drawn as
 * the large icon.
 */
package co.com.ixdetro.MediaStyleNotification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.OnDestroyListener;
import com.google.appinventor.components.runtime.OnResumeListener;
import com.google.appinventor.components.runtime.util.MediaUtil;

import java.io.IOException;

@DesignerComponent(version = MediaStyleNotification.VERSION,
    description = "MediaStyleNotification extension created by Sam Porter with help from Lee Marsh.<br>" +
            "Thank you Lee!<br><br>Check Out my favorite<br>App Inventor distribution<br>AppyBuilder <a href='http://AppyBuilder.com' target='_blank'>" +
            "http://AppyBuilder.com</a>",
    category = ComponentCategory.EXTENSION,
    iconName = "https://drive.google.com/uc?export=download&id=1ZNmKgrxzkUyXF6PuxcQOpxlg0piFFkWZ",
    nonVisible = true)
    @SimpleObject(external = true)
public class MediaStyleNotification extends AndroidNonvisibleComponent implements Component, OnResumeListener,OnDestroyListener {

    private static final String LOG_TAG = "MediaStyleNotification";
    /**
     * Used both as the id of the channel created on Android 8+ and by the builders that post to
     * it, so the two must stay equal.
     */
    private static final String CHANNEL_ID = "MediaStyleNotification";
    public static final int VERSION = 1;
    /**
     * The same context as an Activity, used for receiver registration, the notification manager
     * and moveTaskToBack.
     */
    private Activity Acty;
    private boolean isRepl = false; //Define is AI in Repl mode or is exported
    private ComponentContainer container;
    private Context context;
    private int number = 1;
    /**
     * Asset path for the large icon; the setter turns null into an empty string, so it is never
     * null.
     */
    private String LargeIconPath = "";
    /**
     * Guards registration so the receiver is registered once and unregistered only while
     * registered; unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean listening = false;
    private Bitmap myBitmap;
    /**
     * Label of the most recently clicked action, read by the ActionButton property.
     */
    private String actionButton = "";
    /**
     * The package name, used as the broadcast action so the receiver's filters match only the
     * intents these notifications send.
     */
    private String uniqueIdentifier = "";
    /**
     * One receiver serves both filters; it reads the action's label from the "extra" string.
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.i("Receiver","Broadcast received: " + action);
            Bundle extras = intent.getExtras();
            String extra = (extras == null) ? null : extras.getString("extra");
            // Broadcasts without an "extra" string are ignored, so neither the stored label nor
            // the event changes.
            if (extra == null) {
                return;
            }
            // Stored before dispatching so that reading ActionButton inside the event handler
            // returns this same label.
            actionButton = extra;
            ActionButtonClick(actionButton);

        }
    };

    public MediaStyleNotification(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        this.context = container.$context();
        Log.d(LOG_TAG, "MediaStyleNotification");
        this.Acty = (Activity) context;
        uniqueIdentifier = context.getPackageName();
        // From Android 8 a notification is shown only on a channel; a low one makes no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Media", NotificationManager.IMPORTANCE_LOW));
        }

        // These registrations make the form call onResume and onDestroy here, which drive receiver
        // registration and cleanup.
        form.registerForOnResume(this);
        form.registerForOnDestroy(this);
    }

    @SuppressLint("NewApi")
    @SimpleFunction(description = "Builds Playing MediaStyleNotification")
    public void PlayingNotification(String icon, String title, String text, String info) {
        //Opens Intent to launch the app
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).setPackage(null)
                .setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        //Creates pending intent to open app
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);

        //BroadcastReceiver Pause Button
        Intent intentPause = new Intent(uniqueIdentifier).setPackage(context.getPackageName()).putExtra("extra","Pause");
        // Intent matching ignores extras, so Pause and Play (same action, request code 0) would
        // share one PendingIntent; FLAG_CANCEL_CURRENT replaces it so the new "extra" label is the
        // one delivered.
        PendingIntent pendingIntentBroadcastPause = PendingIntent.getBroadcast(context, 0, intentPause, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The drawable is resolved from this name by Utils.IconResource.
        Notification.Action actionPause = new Notification.Action(Utils.IconResource("android.R.drawable.ic_media_pause"),"Pause",pendingIntentBroadcastPause);

        Notification n = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context))
                .setSmallIcon(Utils.IconResource(icon))
                .setLargeIcon(Utils.getBitmapFromAsset(context, LargeIcon()))
                .setContentTitle(title)
                .setContentText(text)
                .setContentInfo(info)
                .setContentIntent(pendingIntent)
                .addAction(actionPause)
                .setShowWhen(false)
                .build();
        // Plain assignment replaces any flags the builder set with FLAG_ONGOING_EVENT, so the
        // playing notification cannot be swiped away and disappears only through
        // CancelNotification or onDestroy.
        n.flags = Notification.FLAG_ONGOING_EVENT;

        NotificationManager mNotificationManager =
                (NotificationManager) Acty.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means the playing and paused notifications replace each other rather than
        // stacking.
        mNotificationManager.notify(1, n);
    }

    @SuppressLint("NewApi")
    @SimpleFunction(description = "Builds Media Style Notification")
    public void PausedNotification(String icon, String title, String text, String info) {
        //Opens Intent to launch the app
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).setPackage(null)
                .setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        //Creates pending intent to open app
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);

        //BroadcastReceiver Play Button
        Intent intentPlay = new Intent(uniqueIdentifier).setPackage(context.getPackageName()).putExtra("extra","Play");
        PendingIntent pendingIntentBroadcastPlay = PendingIntent.getBroadcast(context, 0, intentPlay, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Action actionPlay = new Notification.Action(Utils.IconResource("android.R.drawable.ic_media_play"),"Play",pendingIntentBroadcastPlay);
        //BroadcastReceiver Exit Button
        Intent intentExit = new Intent(uniqueIdentifier + "-Exit").setPackage(context.getPackageName()).putExtra("extra","Exit");
        PendingIntent pendingIntentBroadcastExit = PendingIntent.getBroadcast(context, 0, intentExit, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Action actionExit = new Notification.Action(Utils.IconResource("android.R.drawable.ic_menu_close_clear_cancel"),"Exit",pendingIntentBroadcastExit);

        // Unlike the playing form, the paused notification has no ongoing flag, so the user can
        // swipe it away.
        Notification n = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context))
                .setSmallIcon(Utils.IconResource(icon))
                .setLargeIcon(Utils.getBitmapFromAsset(context, LargeIcon()))
                .setContentTitle(title)
                .setContentText(text)
                .setContentInfo(info)
                .setContentIntent(pendingIntent)
                .addAction(actionPlay)
                .addAction(actionExit)
                .setShowWhen(false)
                .build();

        NotificationManager mNotificationManager =
                (NotificationManager) Acty.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, n);
    }

    private void startListeningNotification() {

        if (!listening) {
            // Both actions need their own filter; the one receiver is registered under each of
            // them.
            IntentFilter filter = new IntentFilter(uniqueIdentifier);
            IntentFilter filter2 = new IntentFilter(uniqueIdentifier + "-Exit");
            registerNotificationReceiver(filter2);
            registerNotificationReceiver(filter);
            listening = true;
        }
    }

    private void registerNotificationReceiver(IntentFilter filter) {
        // Android 13 and later need an export flag; RECEIVER_NOT_EXPORTED accepts only broadcasts
        // from this app, which includes the notifications' own PendingIntents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Acty.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            Acty.registerReceiver(myReceiver, filter);
        }
    }

    private void stopListeningNotification() {
        if (listening) {
            // A single unregisterReceiver removes the receiver from both filters registered in
            // startListeningNotification.
            Acty.unregisterReceiver(myReceiver);
            listening = false;
        }

    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR,
            description = "Returns actionButton.")
    public String ActionButton() {
        Log.d(LOG_TAG, "Button: " + actionButton);
        return actionButton;
    }

    @SimpleEvent(description = "Event indicating that a Notification Action Button was clicked.")
    public void ActionButtonClick(String actionButton) {
        Log.d(LOG_TAG, "ActionButtonClicked: " + actionButton);
        // Runs from onReceive on the main thread, so the event reaches the blocks on the UI
        // thread.
        EventDispatcher.dispatchEvent(this, "ActionButtonClick", actionButton);
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG,"onDestroy");
        // Notifications are cleared first so no action buttons remain visible once their receiver
        // is gone.
        CancelNotification();
        stopListeningNotification();
        CancelNotification();
    }

    @Override
    public void onResume() {
        // Called on every resume; the listening flag turns repeats into no-ops, and the receiver
        // stays registered across pauses until onDestroy.
        startListeningNotification();
    }

    @SimpleFunction(description = "Cancels Notification")
    public void CancelNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) Acty.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only id 1.
        mNotificationManager.cancelAll();
    }

    @SimpleFunction(description = "Moves App to background")
    public void MoveTaskToBackground() {
        // Passing true moves the whole task to the back even when this activity is not its root.
        Acty.moveTaskToBack(true);
    }

    @SimpleProperty(category = PropertyCategory.APPEARANCE)
    public
    String LargeIcon() {
        return LargeIconPath;
    }

    // Sets the large icon from a file in the Assets folder
    @DesignerProperty(defaultValue = "", editorType = "asset")
    @SimpleProperty()
    public void LargeIcon(String path) {

        // Only the path is kept; the bitmap itself is loaded from the asset each time a
        // notification is built.
        LargeIconPath = (path == null) ? "" : path;
        try {
            // Loads the asset only to test that it exists; the drawable is discarded, and a
            // failure is logged while the path is still kept.
            MediaUtil.getBitmapDrawable(container.$form(),LargeIconPath);
        } catch (IOException e) {
            Log.e("Image", "Unable to load " + LargeIconPath);
        }

    }


}
