// Stand-in for the host app's server error: the answer's code and message.
package com.autonavi.sdk.http.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class ServerException extends RuntimeException {

    protected int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** On error(ServerException): the host creates this class through its (int, String) constructor. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface ExceptionType {
        Class<? extends ServerException> value();
    }
}
