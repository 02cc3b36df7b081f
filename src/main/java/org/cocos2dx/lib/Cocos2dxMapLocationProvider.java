/*
 * Lets map views register and unregister for fixes and read the last one, while the start and stop
 * calls control whether updates flow. Listeners receive the same encoding that
 * getCurrentMapLocation returns.
 */
package org.cocos2dx.lib;

/**
 * Implemented by the host context that feeds location fixes to its map views.
 */
public interface Cocos2dxMapLocationProvider {

    void addMapLocationChangedListener(Cocos2dxMapLocationChangedListener listener);

    void removeMapLocationChangedListener(Cocos2dxMapLocationChangedListener listener);

    /**
     * The last fix in the listeners' encoding, or "" when there is none.
     */
    String getCurrentMapLocation();

    int startUpdateMapLocation();

    int stopUpdateMapLocation();
}
