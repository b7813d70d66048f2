// Stand-in for the host app's key-value storage: an interface of bean getters/setters that CC.getKeyValueStorage backs with SharedPreferences.
package com.autonavi.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface KeyValueStorage<T> {

    /** Removes every stored value. */
    void reset();

    /** The name of the store (the preferences file). */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface StorageKey {
        String name();
    }

    /** The key a value is stored under, when it is not the property name. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface OldKey {
        String value();
    }

    /** The value (as JSON) read when nothing is stored. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface DefaultValue {
        String jsonValue();
    }
}
