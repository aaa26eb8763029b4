// Stand-in for App Inventor's runtime (not served by any registry): only what the extensions use.
package com.google.appinventor.components.runtime;

/** The screen when the app runs inside the companion. */
public class ReplForm extends Form {
}
