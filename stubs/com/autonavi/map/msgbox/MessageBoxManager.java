// Stand-in for the host app's message box: keeps which messages are read.
package com.autonavi.map.msgbox;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum MessageBoxManager {
    INSTANCE;

    private final Set<String> read = new HashSet<String>();

    public void setRead(String[] ids) {
        read.addAll(Arrays.asList(ids));
    }
}
