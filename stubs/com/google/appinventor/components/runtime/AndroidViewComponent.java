// Stand-in for App Inventor's runtime (not served by any registry): only what the extensions use.
package com.google.appinventor.components.runtime;

import android.view.View;

/**
 * Only getView is declared here; App Inventor's class also takes its container in a constructor
 * and has Visible, Width and Height properties.
 */
public abstract class AndroidViewComponent {
    public abstract View getView();
}
