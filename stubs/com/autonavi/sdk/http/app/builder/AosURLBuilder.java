// Stand-in for the host app's URL builder of AOS requests: base URL of the Path's host key plus its url.
package com.autonavi.sdk.http.app.builder;

import com.autonavi.common.URLBuilder;

public class AosURLBuilder implements URLBuilder {
}
