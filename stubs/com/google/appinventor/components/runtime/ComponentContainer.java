// Stand-in for App Inventor's runtime (not served by any registry): only what the extensions use.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** The screen or an arrangement: components created in it are placed in its view. */
public interface ComponentContainer {
    Form $form();

    Activity $context();

    void $add(AndroidViewComponent component);
}
