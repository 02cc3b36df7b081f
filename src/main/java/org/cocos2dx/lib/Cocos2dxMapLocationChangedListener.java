/*
 * Callback through which a location provider pushes each new fix to a map view.
 */
package org.cocos2dx.lib;

/**
 * Receives each location fix, encoded as "latitude=…;longitude=…[;…]".
 */
public interface Cocos2dxMapLocationChangedListener {

    void onMapLocationChanged(String location);
}
