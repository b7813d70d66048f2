// Stand-in for the host app's URL builder of account (SNS) requests: built as AOS requests are.
package com.autonavi.sdk.http.app.builder;

public class SnsURLBuilder extends AosURLBuilder {
}
