// Stand-in for App Inventor's runtime (not served by any registry): only what the extensions use.
package com.google.appinventor.components.common;

/**
 * Only EXTENSION is defined here, unlike App Inventor's enum, which also has its palette
 * categories such as LAYOUT and MEDIA.
 */
public enum ComponentCategory { EXTENSION }
