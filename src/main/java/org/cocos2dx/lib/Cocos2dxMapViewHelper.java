/*
 * Bridges map calls from native code to map views that live on the Android UI thread. The
 * constructor stores the layout, the activity and a Handler on the constructing thread's looper,
 * and must run before the per-view methods, since they all read those static fields. createMapView
 * hands out increasing integer tags and, in a UI-thread task, registers each new view in a
 * SparseArray under its tag; every per-view method looks the view up by tag and does nothing, or
 * returns a default, when none is registered. Setters post work with runOnUiThread and return at
 * once; getters run a Callable through callInMainThread and block until it finishes, falling back
 * to -1, "" or false on failure. Annotation clicks travel the other way through a native method.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Cocos2dxMapViewHelper {

    private static final String TAG = Cocos2dxMapViewHelper.class.getSimpleName();
    private static FrameLayout sLayout;
    /**
     * Bound to the looper of the thread that ran the constructor; callInMainThread posts every
     * getter task to it.
     */
    private static Handler sHandler;
    private static Cocos2dxActivity sCocos2dxActivity;

    /**
     * Next tag to hand out; starts at 0 and only grows, so tags are never reused, even after
     * removeMapView.
     */
    private static int viewTag = 0;
    /**
     * Read and written only inside tasks run on the UI thread or on sHandler's looper.
     */
    private static SparseArray<Cocos2dxMapView> mapViews;


    /**
     * Replaces the registry, so views created before a second construction can no longer be found
     * by tag.
     */
    public Cocos2dxMapViewHelper(final FrameLayout layout) {
        sLayout = layout;
        sHandler = new Handler(Looper.myLooper());
        // Cast fails with ClassCastException if the global context is not a Cocos2dxActivity.
        sCocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();

        mapViews = new SparseArray<>();
    }

    /**
     * Public entry for map views to report a tapped annotation, identified by view tag and
     * annotation id, to native code.
     */
    public static void _onAnnotationClickEvent(int viewTag, String identifier) {
        onAnnotationClickEvent(viewTag, identifier);
    }

    /**
     * Creates the map view on the UI thread.
     *
     * @return the tag of the new map view
     */
    public static int createMapView(final String vendorType) {

        // The tag is captured before posting because viewTag is incremented on return, usually
        // before the UI task runs; the first call posts a task using index 0, returns 0, and
        // leaves viewTag at 1.
        final int index = viewTag;
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView;
                // Matching ignores case; "Google" gives the Google map view, and any other value,
                // including "AMap", an unknown name or null, gives the AMap view.
                if ("Google".equalsIgnoreCase(vendorType)) {
                    mapView = new Cocos2dxGMapView(sCocos2dxActivity, index);
                } else if ("AMap".equalsIgnoreCase(vendorType)) {
                    mapView = new Cocos2dxAMapView(sCocos2dxActivity, index);
                } else {
                    mapView = new Cocos2dxAMapView(sCocos2dxActivity, index);
                }
                // Initialised before its view is added to the layout.
                mapView.initialize();
                FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                sLayout.addView(mapView.getView(), lParams);

                // The tag becomes usable only once this task has run; calls made earlier with the
                // same tag find nothing and are ignored.
                mapViews.put(index, mapView);
            }
        });

        // Post-increment returns the tag captured above and advances the counter for the next
        // view.
        return viewTag++;
    }

    public static void removeMapView(final int viewTag) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unknown or already removed tags are ignored, so a second remove is harmless.
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.destroy();
                    mapViews.remove(viewTag);

                    // The layout is detached only when the map view object is itself a View.
                    if (mapView instanceof View) {
                        sLayout.removeView((View) mapView);
                    }
                }
            }
        });
    }

    public static void setVisible(final int viewTag, final boolean visible) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    // GONE rather than INVISIBLE, so a hidden map takes no space in the layout.
                    if (mapView instanceof View) {
                        ((View) mapView).setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
    }

    public static void setMapViewRect(final int viewTag, final int left, final int top,
                                      final int maxWidth, final int maxHeight) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {

                    // Position and size are passed through unchanged; the map view applies them
                    // itself.
                    mapView.setMapViewRect(left, top, maxWidth, maxHeight);
                }
            }
        });
    }

    /**
     * Blocks the caller until the looper task returns; -1 comes back both for an unknown tag and
     * for an interrupted or failed call.
     */
    public static int getMapState(final int viewTag) {

        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    return mapView.getMapState();
                }

                return -1;
            }
        };

        int ret = -1;

        try {
            // The Integer result is unboxed here; the callable itself never returns null.
            ret = callInMainThread(callable);
        } catch (ExecutionException | InterruptedException ignored) {

        }

        return ret;
    }

    /**
     * Blocks for the map's settings string; "" on unknown tag or failure.
     */
    public static String getSettings(final int viewTag) {

        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    return mapView.getSettings();
                }

                return "";
            }
        };

        String ret = "";

        try {
            ret = callInMainThread(callable);
        } catch (ExecutionException | InterruptedException ignored) {

        }

        return ret;
    }

    public static void setSettings(final int viewTag, final String settings) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.setSettings(settings);
                }
            }
        });
    }

    /**
     * Same blocking pattern as getSettings, returning the centre coordinate string or "".
     */
    public static String getCenterCoordiante(final int viewTag) {

        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    return mapView.getCenterCoordinate();
                }

                return "";
            }
        };

        String ret = "";

        try {
            ret = callInMainThread(callable);
        } catch (ExecutionException | InterruptedException ignored) {

        }

        return ret;
    }

    public static void setCenterCoordindate(final int viewTag, final String coordinate) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.setCenterCoordinate(coordinate);
                }
            }
        });
    }

    /**
     * Returns the region string, or "" when the tag is unknown or the call fails.
     */
    public static String getRegion(final int viewTag) {

        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    return mapView.getRegion();
                }

                return "";
            }
        };

        String ret = "";

        try {
            ret = callInMainThread(callable);
        } catch (ExecutionException | InterruptedException ignored) {

        }

        return ret;
    }

    public static void setRegion(final int viewTag, final String region) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.setRegion(region);
                }
            }
        });
    }


    /**
     * Returns the span string, or "" when the tag is unknown or the call fails.
     */
    public static String getSpan(final int viewTag) {

        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    return mapView.getSpan();
                }

                return "";
            }
        };

        String ret = "";

        try {
            ret = callInMainThread(callable);
        } catch (ExecutionException | InterruptedException ignored) {

        }

        return ret;
    }

    public static void setSpan(final int viewTag, final String span) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.setSpan(span);
                }
            }
        });
    }

    /**
     * Returns the map type code, or -1 when the tag is unknown or the call fails.
     */
    public static int getMapType(final int viewTag) {

        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    return mapView.getMapType();
                }

                return -1;
            }
        };

        int ret = -1;

        try {
            ret = callInMainThread(callable);
        } catch (ExecutionException | InterruptedException ignored) {

        }

        return ret;
    }

    public static void setMapType(final int viewTag, final int mapType) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.setMapType(mapType);
                }
            }
        });
    }


    /**
     * false is returned both when the view reports false and when the tag is unknown or the call
     * fails.
     */
    public static boolean getShowsUserLocation(final int viewTag) {

        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    return mapView.getShowsUserLocation();
                }

                return false;
            }
        };

        boolean ret = false;

        try {
            ret = callInMainThread(callable);
        } catch (ExecutionException | InterruptedException ignored) {

        }

        return ret;
    }

    public static void setShowsUserLocation(final int viewTag, final boolean show) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.setShowsUserLocation(show);
                }
            }
        });
    }


    /**
     * Returns the tracking mode, or -1 when the tag is unknown or the call fails.
     */
    public static int getUserTrackingMode(final int tag) {

        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(tag);
                if (null != mapView) {
                    return mapView.getUserTrackingMode();
                }

                return -1;
            }
        };

        int ret = -1;

        try {
            ret = callInMainThread(callable);
        } catch (ExecutionException | InterruptedException ignored) {

        }

        return ret;
    }


    public static void setUserTrackingMode(final int viewTag, final int mode) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.setUserTrackingMode(mode);
                }
            }
        });
    }


    /**
     * Wraps the callable in a FutureTask, posts it to sHandler's looper and waits on get(); an
     * exception thrown inside the callable comes back as ExecutionException, and an interrupt
     * while waiting as InterruptedException.
     */
    public static <T> T callInMainThread(final Callable<T> callable) throws ExecutionException, InterruptedException {
        FutureTask<T> task = new FutureTask<>(callable);
        sHandler.post(task);
        // Returns only after the looper has run the task.
        return task.get();
    }


    /**
     * The identifier names the annotation so removeAnnotation can later target it; annotationInfo
     * is handed to the map view unchanged.
     */
    public static void addAnnotation(final int viewTag, final String identifier, final String annotationInfo) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.addAnnotation(identifier, annotationInfo);
                }
            }
        });
    }

    public static void removeAnnotation(final int viewTag, final String identifier) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.removeAnnotation(identifier);
                }
            }
        });
    }

    /**
     * Removes every annotation on the one view; other map views keep theirs.
     */
    public static void clearAnnotations(final int viewTag) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.clearAnnotations();
                }
            }
        });
    }

    /**
     * Overlays are keyed by identifier like annotations, and overlayInfo is passed through
     * unchanged.
     */
    public static void addOverlay(final int viewTag, final String identifier, final String overlayInfo) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.addOverlay(identifier, overlayInfo);
                }
            }
        });
    }

    public static void removeOverlay(final int viewTag, final String identifier) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.removeOverlay(identifier);
                }
            }
        });
    }


    /**
     * Clears every overlay on the view with this tag; unknown tags are ignored.
     */
    public static void clearOverlays(final int viewTag) {

        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(viewTag);
                if (null != mapView) {
                    mapView.clearOverlays();
                }
            }
        });
    }

        /************************     Native 方法  ************************/

    private static native void onAnnotationClickEvent(int viewTag, String identifier);
}
