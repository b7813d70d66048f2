// Stand-in for the host app's marker of request parameter classes (public fields are the parameters).
package com.autonavi.sdk.http.app.builder;

public interface ParamEntity {
}
