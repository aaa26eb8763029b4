// Stand-in for App Inventor's runtime (not served by any registry): only what the extensions use.
package com.google.appinventor.components.runtime;

public abstract class AndroidNonvisibleComponent implements Component {
    protected final Form form;

    protected AndroidNonvisibleComponent(Form form) {
        this.form = form;
    }

    public Form $form() {
        return form;
    }
}
