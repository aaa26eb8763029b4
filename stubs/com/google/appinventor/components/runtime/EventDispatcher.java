// Stand-in for App Inventor's runtime (not served by any registry): only what the extensions use.
package com.google.appinventor.components.runtime;

/** Hands a component's event to the screen it lives on, where the blocks handle it. */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static boolean dispatchEvent(Component component, String eventName, Object... args) {
        return component.$form().dispatchEvent(component, eventName, args);
    }
}
