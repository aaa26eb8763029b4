// Stand-in for App Inventor's runtime (not served by any registry): only what the extensions use.
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** A screen: its content is a vertical LinearLayout; a screen class creates its components in onCreate. */
public class Form extends Activity implements ComponentContainer {
    private final List<OnResumeListener> onResumeListeners = new ArrayList<>();
    private final List<OnDestroyListener> onDestroyListeners = new ArrayList<>();
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (OnResumeListener listener : onResumeListeners) {
            listener.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (OnDestroyListener listener : onDestroyListeners) {
            listener.onDestroy();
        }
    }

    public void registerForOnResume(OnResumeListener listener) {
        onResumeListeners.add(listener);
    }

    public void registerForOnDestroy(OnDestroyListener listener) {
        onDestroyListeners.add(listener);
    }

    /** A screen handles its components' events here, as its blocks would; true when handled. */
    public boolean dispatchEvent(Component component, String eventName, Object... args) {
        // Always false in this stub, so no event is ever handled, unlike App Inventor, where the
        // screen runs the matching event blocks.
        return false;
    }

    @Override
    public Form $form() {
        return this;
    }

    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public void $add(AndroidViewComponent component) {
        layout.addView(component.getView());
    }
}
