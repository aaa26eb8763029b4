// Stand-in for App Inventor's runtime (not served by any registry): only what the extensions use.
package com.google.appinventor.components.runtime.util;

/** A blocks list: holds the items it was made from. */
public class YailList {
    private final Object[] items;

    public YailList(Object... items) {
        this.items = items;
    }

    public int size() {
        return items.length;
    }

    public Object getObject(int index) {
        return items[index];
    }
}
