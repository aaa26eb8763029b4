/*
 * Builds the screen that the example and every test open. onCreate makes the five arrangements and
 * the four extension components, each given this form. dispatchEvent records every event the
 * components raise. Tests reach the components through the public fields and read events to see
 * which events fired and in what order.
 */
package com.example.extensions;

import android.os.Bundle;

import co.com.MiteTra.ConnectivityPremium.ConnectivityPremium;
import co.com.ixdetro.AsynPlayer.AsynPlayer;
import co.com.ixdetro.MediaStyleNotification.MediaStyleNotification;
import co.com.ixdetro.ViewPagerArrangement.Viewpager;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HorizontalArrangement;
import com.google.appinventor.components.runtime.VerticalArrangement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The example's screen: creates the four extensions as App Inventor's generated screen does, with
 * the arrangements a TabsGroup needs, and prints every event it receives.
 */
public class Screen1 extends Form {
    /**
     * Each entry is the event name followed by its arguments as Arrays.toString renders them. For
     * example, a page event with argument 2 is stored as "PageSelected[2]", and an event with no
     * arguments as "OnPrepared[]".
     */
    public final List<String> events = new ArrayList<>();
    public HorizontalArrangement TabLine;
    public VerticalArrangement PagerHolder;
    public VerticalArrangement Page1;
    public VerticalArrangement Page2;
    public VerticalArrangement Page3;
    public ConnectivityPremium ConnectivityPremium1;
    public AsynPlayer AsynPlayer1;
    public MediaStyleNotification MediaStyleNotification1;
    public Viewpager Viewpager1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arrangements hold no content here; tests add children to the pages and pass TabLine,
        // PagerHolder and the pages to Viewpager1.TabsGroup.
        TabLine = new HorizontalArrangement(this);
        PagerHolder = new VerticalArrangement(this);
        Page1 = new VerticalArrangement(this);
        Page2 = new VerticalArrangement(this);
        Page3 = new VerticalArrangement(this);
        ConnectivityPremium1 = new ConnectivityPremium(this);
        AsynPlayer1 = new AsynPlayer(this);
        MediaStyleNotification1 = new MediaStyleNotification(this);
        Viewpager1 = new Viewpager(this);
    }

    @Override
    public boolean dispatchEvent(Component component, String eventName, Object... args) {
        String event = eventName + Arrays.toString(args);
        events.add(event);
        System.out.println("Screen1 event: " + event);
        // Every event is reported as handled, whatever the component or name.
        return true;
    }
}
