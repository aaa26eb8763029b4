// Stand-in for App Inventor's runtime (not served by any registry): only what the extensions use.
package com.google.appinventor.components.annotations;

public @interface DesignerComponent {
    int version();
    String description() default "";
    com.google.appinventor.components.common.ComponentCategory category();
    String iconName() default "";
    String helpUrl() default "";
    boolean nonVisible() default false;
}
