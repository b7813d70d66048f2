// Stand-in for the host app's AOS answer parser under its second name; the same class as com.autonavi.server.AbstractAOSResponser.
package com.autonavi.server.aos.response;

public abstract class AbstractAOSResponser extends com.autonavi.server.AbstractAOSResponser {
}
