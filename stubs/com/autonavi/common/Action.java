// Stand-in for the host app's page annotations: @Action binds a method to clicks on a view id.
package com.autonavi.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Action {
    /** The id of the view whose clicks call the method. */
    int value();

    /** A label for logs. */
    String name() default "";

    /** Names a page and its layout; a label only. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface PageInject {
        String name() default "";

        int value();
    }
}
