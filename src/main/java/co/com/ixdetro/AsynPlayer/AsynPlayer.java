/*
 * An App Inventor extension that plays audio from a URL in two ways. PlayofUrl streams into a
 * shared MediaPlayer that prepares asynchronously, starts itself and raises OnPrepared; Pause,
 * Stop and Reset act only on that shared player. playAudio instead downloads the whole file into
 * the cache directory on a background thread and plays it with a separate local MediaPlayer that
 * releases itself at completion. OnPrepared moves to the UI thread before dispatching the event to
 * the blocks.
 */
package co.com.ixdetro.AsynPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@DesignerComponent(version = AsynPlayer.VERSION,
        description = "",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "https://drive.google.com/uc?export=download&id=1y3JDZCqiIoskomTSjPraiBx_jK_KA_it")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET,android.permission.WRITE_EXTERNAL_STORAGE,android.permission.READ_EXTERNAL_STORAGE,android.permission.WAKE_LOCK,android.permission.INTERNET,android.permission.ACCESS_NETWORK_STATE")

public class AsynPlayer extends AndroidNonvisibleComponent implements
        Component {

    private static final String LOG_TAG = "";
    public static final int VERSION = 1;
    private boolean playPause;
    /**
     * Player created by PlayofUrl; null before the first call and after Reset, which is why every
     * control method null-checks it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Cache file written by playAudio; every call reuses the same name, so a new download
     * overwrites the previous one.
     */
    private File mediaFile;
    private boolean intialStage = true;
    private ComponentContainer container;
    private Context context;
    private Activity activity;
    private AsyncTask test;

    public AsynPlayer(ComponentContainer container) {
        super(container.$form());

        this.container = container;
        this.context = container.$context();

        Log.d(LOG_TAG, "AsynPlayer");
        // Requires the container's context to be an Activity, since OnPrepared needs
        // runOnUiThread.
        activity = (Activity) context;
    }

    @SimpleFunction(description = "")
    public void Reset() {
        // Releases the player after resetting and drops the reference, so Pause and Stop do
        // nothing until PlayofUrl creates a new player.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @SimpleFunction(description = "")
    public void Pause(){
        if (mediaPlayer != null) {
            // Pausing keeps the position, so a later start on the same player would resume; no
            // block here calls start again.
            mediaPlayer.pause();

        }
    }
    @SimpleFunction(description = "")
    public void Stop() {
        if (mediaPlayer != null) {
            // A stopped MediaPlayer has to be prepared again before it can play, so the usual way
            // to resume is another PlayofUrl call, which builds a fresh player.
            mediaPlayer.stop();
        }
    }


    @SimpleFunction(description = "")
    public void PlayofUrl (String url) {
        // Each call releases the previous player and replaces the field, so Pause, Stop and Reset
        // reach the most recent player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // Routes playback through the media volume stream.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; buffering continues in the background and the listener
            // set next receives the player once it is ready.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts before the event fires, so blocks handling OnPrepared see
                    // the player already playing.
                    mp.start();
                    OnPrepared();
                }
            });
        } catch (IOException e) {
            // A failed setDataSource is only logged; the new unprepared player stays in the field
            // and OnPrepared never fires.
            e.printStackTrace();
        }
    }





    @SimpleFunction(description = "")
    public void playAudio(String mediaUrl) {
        // Blocks run on the UI thread, where Android refuses network access, so the download and
        // playback run on AsyncTask's serial background thread, one call after another.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Download the media into the cache directory, then play it from there
                try {

                    URL url = new URL(mediaUrl);
                    URLConnection cn = url.openConnection();
                    InputStream is = cn.getInputStream();
                    mediaFile = new File(context.getCacheDir(), "mediafile");
                    FileOutputStream fos = new FileOutputStream(mediaFile);
                    // 16 KB copy buffer; the loop ends when read returns -1 at end of stream.
                    byte[] buf = new byte[16384];
                    Log.i("FileOutputStream", "Download");
                    int numread;
                    while ((numread = is.read(buf)) > 0) {
                        fos.write(buf, 0, numread);
                    }
                    // The output stream is flushed and closed before the file is opened for
                    // playback, so the player reads the complete download.
                    fos.flush();
                    fos.close();
                    is.close();
                    Log.i("FileOutputStream", "Saved");
                    // A local player separate from the mediaPlayer field, so Pause, Stop and Reset
                    // have no effect on audio started here.
                    MediaPlayer mp = new MediaPlayer();
                    // Listener for playback completion
                    MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            // Playback has reached the end, release the MediaPlayer
                            mp.release();
                            Log.i("MediaPlayer.OnCompletionListener", "MediaPlayer Released");
                        }
                    };
                    mp.setOnCompletionListener(listener);

                    FileInputStream fis = new FileInputStream(mediaFile);
                    // The player takes its own reference to the descriptor, so closing the stream
                    // right after setDataSource does not stop playback.
                    mp.setDataSource(fis.getFD());
                    fis.close();

                    // Synchronous prepare is acceptable here because this runs on the background
                    // thread, not the UI thread.
                    mp.prepare();
                    Log.i("MediaPlayer", "Start Player");
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @SimpleEvent(description = "")
    public void OnPrepared() {
        // App Inventor blocks run on the UI thread, so the event is posted there whatever thread
        // called OnPrepared.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventDispatcher.dispatchEvent(AsynPlayer.this, "OnPrepared"
                );
            }
        });
    }
}
