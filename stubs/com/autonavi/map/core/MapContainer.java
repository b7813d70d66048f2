// Stand-in for the host app's map container; the stand-in host has no map and no saved places.
package com.autonavi.map.core;

public class MapContainer {
    private final MapManager mapManager = new MapManager();

    public MapManager getMapManager() {
        return mapManager;
    }

    public static class MapManager {
        private final SaveManager saveManager = new SaveManager();
        private final SaveOverlay saveOverlay = new SaveOverlay();

        public SaveManager getSaveManager() {
            return saveManager;
        }

        public SaveOverlay getSaveOverlay() {
            return saveOverlay;
        }
    }

    /** Fetches the user's saved places; there are none here. */
    public static class SaveManager {
        public void fetch() {
        }
    }

    /** Shows the saved places on the map; there is no map here. */
    public static class SaveOverlay {
        public void loadSaves() {
        }
    }
}
