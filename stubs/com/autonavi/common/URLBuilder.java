// Stand-in for the host app's request URL builders (a marker of the builder classes) and the annotations that describe a request and its answer.
package com.autonavi.common;

import org.json.JSONObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface URLBuilder {

    /** On a parameter class: how its request is built. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Path {
        /** URLBuilder.class itself: url is absolute. */
        Class<? extends URLBuilder> builder() default URLBuilder.class;

        /** The host key whose base URL (a setting) goes before url. */
        String host() default "";

        String url();

        String[] sign() default {};
    }

    /** On a callback method or a result class: the parser of the answer. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.METHOD})
    @interface ResultProperty {
        Class<? extends ResultParser> parser();

        String value() default "";
    }

    interface ResultParser<T> {
        T parse(JSONObject json);
    }
}
