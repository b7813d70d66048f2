// Stand-in for the host app's short-URL task (the plug-in only declares fields of this type).
package com.autonavi.minimap.net.manager.task;

public class ShortUrlTask {
}
