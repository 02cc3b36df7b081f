/*
 * Static helpers that translate between the engine's string encodings and Android values:
 * "key=value;" maps, comma lists, numbers with defaults, zoom levels and degree spans, map type
 * codes, and marker bitmaps. Each helper stands alone and keeps no state, so they can be called in
 * any order.
 */
package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversions between the engine's value strings and the map views' values.
 */
public class Cocos2dxMapUtils {

    /**
     * Splits "key=value;key=value" at the first "=" of each pair; pairs without "=" are skipped.
     * Never returns null, and the map may be changed by the caller.
     */
    public static Map<String, String> pickupValueMap(String valueString) {
        Map<String, String> valueMap = new HashMap<String, String>();
        if (valueString != null) {
            // Example: "a=1;b=x=y;c" gives a→1 and b→x=y, and c is dropped. Keys and values are
            // not trimmed, and a later duplicate key overwrites an earlier one.
            for (String pair : valueString.split(";")) {
                int index = pair.indexOf('=');
                if (index >= 0) {
                    valueMap.put(pair.substring(0, index), pair.substring(index + 1));
                }
            }
        }
        return valueMap;
    }

    /**
     * The reverse of pickupValueMap. A null map gives "".
     */
    public static String encodeValueString(Map<String, String> valueMap) {
        StringBuilder builder = new StringBuilder();
        if (valueMap != null) {
            // Pairs come out in the map's iteration order, which for a HashMap is not stable.
            for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                if (builder.length() > 0) {
                    builder.append(';');
                }
                builder.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return builder.toString();
    }

    /**
     * Splits "0,128,255,64" at each ",". Null or "" gives an empty list, never null.
     */
    public static List<String> pickupValueList(String valueString) {
        if (valueString == null || valueString.isEmpty()) {
            return new ArrayList<String>();
        }
        // The result is copied into an ArrayList so callers can add and remove items. String.split
        // drops trailing empty pieces, so "1,2," gives two items.
        return new ArrayList<String>(Arrays.asList(valueString.split(",")));
    }

    public static double toDoubleFromString(String valueString, double defaultValue) {
        try {
            // parseDouble(null) throws NullPointerException, which is caught here and gives the
            // default.
            return Double.parseDouble(valueString);
        } catch (NullPointerException | NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int toIntFromString(String valueString, int defaultValue) {
        try {
            // parseInt(null) throws NumberFormatException, so null gives the default too.
            return Integer.parseInt(valueString);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The span in degrees that an Android zoom level shows: 360 at zoom 0, halved per level.
     */
    public static double convMapZoomLevelAtoS(float zoomLevel) {
        // Example: zoom 3 gives 360 / 8 = 45 degrees.
        return 360.0 / Math.pow(2.0, zoomLevel);
    }

    /**
     * The Android zoom level that shows the larger of the two spans; undoes convMapZoomLevelAtoS.
     */
    public static float convMapZoomLevelSToA(double latitudeDelta, double longitudeDelta) {
        // Example: spans of 10 and 45 degrees use 45, and log2(360 / 45) = 3. A zero span gives
        // infinity and a negative one NaN.
        double delta = Math.max(latitudeDelta, longitudeDelta);
        return (float) (Math.log(360.0 / delta) / Math.log(2.0));
    }

    /**
     * Android map type (1 normal, 2 satellite, 4 hybrid) to the engine's (0 standard, 1 satellite,
     * 2 hybrid). Other types give 0.
     */
    public static int convMapTypeAToS(int mapType) {
        // Example: a satellite map, type 2 on Android, becomes engine type 1.
        switch (mapType) {
            case 2:
                return 1;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * The engine's map type to Android's. Other types give 1 (normal).
     */
    public static int convMapTypeSToA(int mapType) {
        switch (mapType) {
            case 1:
                return 2;
            case 2:
                return 4;
            default:
                return 1;
        }
    }

    public static Bitmap bitmapZoomByScale(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // The true flag filters pixels while scaling. Scales of 2 and 0.5 double the width and
        // halve the height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns a new bitmap with the label drawn centred under the image, in a 12-point text size
     * scaled by contentScaleFactor.
     */
    public static Bitmap renderTextToBitmap(Bitmap bitmap, String label, double contentScaleFactor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize((float) (12.0 * contentScaleFactor));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int textWidth = (int) Math.ceil(paint.measureText(label));
        // ascent is negative, so descent minus ascent is the full line height.
        int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

        // The result is as wide as the wider of the image and the label, and as tall as both
        // stacked.
        Bitmap result = Bitmap.createBitmap(Math.max(bitmap.getWidth(), textWidth),
                bitmap.getHeight() + textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Centred horizontally: a 40-pixel image in a 60-pixel-wide result starts at x = 10.
        canvas.drawBitmap(bitmap, (result.getWidth() - bitmap.getWidth()) / 2f, 0f, null);
        // The baseline sits at the image's bottom minus the ascent, so the tops of the glyphs
        // touch the image.
        canvas.drawText(label, result.getWidth() / 2f, bitmap.getHeight() - fontMetrics.ascent, paint);
        return result;
    }
}
