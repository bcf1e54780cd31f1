/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the map's gesture/overlay switches in use. */
package com.baidu.mapapi.map;

public final class UiSettings {
    private final Runnable changed;
    private boolean compassEnabled = true;

    UiSettings(Runnable changed) { this.changed = changed; }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
        changed.run();
    }

    public boolean isCompassEnabled() { return compassEnabled; }
}
