// Stand-in for App Inventor's runtime (not served by any registry): only what the extensions use.
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/** A LinearLayout placed in the container it is created in; components created in it go inside. */
public class HVArrangement extends AndroidViewComponent implements ComponentContainer {
    private final ComponentContainer container;
    private final LinearLayout layout;

    public HVArrangement(ComponentContainer container, int orientation) {
        this.container = container;
        layout = new LinearLayout(container.$context());
        layout.setOrientation(orientation);
        container.$add(this);
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public Form $form() {
        return container.$form();
    }

    @Override
    public Activity $context() {
        return container.$context();
    }

    @Override
    public void $add(AndroidViewComponent component) {
        layout.addView(component.getView());
    }
}
