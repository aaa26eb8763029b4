// Stand-in for App Inventor's runtime (not served by any registry): only what the extensions use.
package com.google.appinventor.components.annotations;

public @interface UsesPermissions {
    String permissionNames();
}
