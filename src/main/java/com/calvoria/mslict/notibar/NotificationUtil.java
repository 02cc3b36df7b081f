/*
 * Maps device class keys to drawable icon resources, and loads or recolours notification images.
 * GetImgPath strips a version suffix before the lookup and falls back to the SL_OL icon, so it
 * always returns an id from the table. getImageFromAssetsFile resolves "dir:number" names to PNG
 * files under the app's assets, and grey produces a desaturated copy of a bitmap.
 */
package com.calvoria.mslict.notibar;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import com.calvoria.TianRuiLifeSmart.R;
import com.calvoria.mslict.mslict;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationUtil {

	/**
	 * The static block fills this table once, and several keys share the same drawable.
	 */
	private static HashMap<String, Integer> _imgPath = new HashMap<String, Integer>();

	static {
		_imgPath.put("SL_OL", R.drawable.plug_default_on);
		_imgPath.put("OD_WE_OT1", R.drawable.plug_default_on);
		_imgPath.put("OD_WE_PEL", R.drawable.eye_light_on);
		_imgPath.put("SL_OL_U", R.drawable.plug_u_on);
		_imgPath.put("SL_OL_2", R.drawable.plug_default_on);
		_imgPath.put("SL_OL_3C", R.drawable.plug_default_on);
		_imgPath.put("SL_OL_UK", R.drawable.plug_uk_on);
		_imgPath.put("SL_OL_DE", R.drawable.plug_de_on);
		_imgPath.put("SL_OL_UL", R.drawable.plug_ul_on);
		_imgPath.put("SL_SW_RC", R.drawable.switch_on);
		_imgPath.put("SL_SF_RC", R.drawable.switch_on);
		_imgPath.put("SL_OL_W", R.drawable.hongyan_on);
		_imgPath.put("SL_SW_CP1", R.drawable.outlet_1_on);
		_imgPath.put("SL_SW_CP2", R.drawable.outlet_2_on);
		_imgPath.put("SL_SW_CP3", R.drawable.outlet3_on);
		_imgPath.put("SL_SW_IF1", R.drawable.outlet_1_on);
		_imgPath.put("SL_SW_IF2", R.drawable.outlet_2_on);
		_imgPath.put("SL_SW_IF3", R.drawable.outlet3_on);
		_imgPath.put("SL_SF_IF1", R.drawable.outlet_1_on);
		_imgPath.put("SL_SF_IF2", R.drawable.outlet_2_on);
		_imgPath.put("SL_SF_IF3", R.drawable.outlet3_on);
		_imgPath.put("scene", R.drawable.ai_stateless_on);
	}

	/**
	 * An exact-match lookup that returns null for any key not in the table.
	 */
	public static Integer getDrawIcon(String clsKey) {
		return _imgPath.get(clsKey);
	}

	/** 
	 * 把一个BitMap图片经过灰色处理，使其变成灰色的图片。 
	 */ 
	 public final static Bitmap grey(Bitmap orginBitmap){ 
	  // Draws the source through a zero-saturation colour matrix into a new bitmap of the same
	  // size, leaving the original untouched; ARGB_4444 keeps alpha but stores 4 bits per channel.
	  int w = orginBitmap.getWidth(), h = orginBitmap.getHeight(); 
	  // 创建一个灰色的bitmap  
	  Bitmap faceIconGreyBitmap = Bitmap.createBitmap(w, h,  
	    Bitmap.Config.ARGB_4444);  
	  Canvas canvas = new Canvas(faceIconGreyBitmap); 
	  Paint paint = new Paint(); 
	  ColorMatrix colorMatrix = new ColorMatrix(); 
	  colorMatrix.setSaturation(0); 
	  ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter( 
	    colorMatrix); 
	  paint.setColorFilter(colorMatrixFilter); 
	  canvas.drawBitmap(orginBitmap, 0, 0, paint); 
	  return faceIconGreyBitmap; 
	 }
	
	public static int GetImgPath(String clsKey) {
		Integer icon = null;
		// strip a trailing "_V<n>" suffix from the class key
		String regex = "(.*)\\_V\\d*$";
		Pattern r = Pattern.compile(regex);
		Matcher m = r.matcher(clsKey);
		String key = m.find()?m.group(1):clsKey;
		
		icon = getDrawIcon(key);
		// Any key missing from the table, such as "XYZ", gets the SL_OL drawable.
		if (icon == null) {
			icon = getDrawIcon("SL_OL");
		}
		return icon;
	}

	// 获取asset目录下图片
	public static Bitmap getImageFromAssetsFile(String icon) {
		Bitmap bm = null;
		// An empty name returns null without touching the assets, and so does a name without the
		// "dir:digits" shape.
		if (icon.length() == 0)
			return bm;
		mslict mslictInst = mslict.getMslIctInstance();
		// accept "xxx:123456"
		String dir_name = null;
		String icon_name = null;
		AssetManager am = mslictInst.getResources().getAssets();
		// The directory part is greedy and ends at the last colon, so "a:b:7" gives dir "a:b" and
		// name "7", read from "images/iconlib/a:b/7_on.png".
		String regex = "^(.*)\\:(\\d*)$";
		Pattern r = Pattern.compile(regex);
		Matcher m = r.matcher(icon);
		if (m.find()) {
			dir_name = m.group(1);
			icon_name = m.group(2);
			String filePath = "images/iconlib/" + dir_name + "/" + icon_name + "_on.png";
			try {
			    InputStream is = am.open(filePath);
			    if(is == null) return bm;
			    bm = BitmapFactory.decodeStream(is);
			    is.close();
			} catch (FileNotFoundException e) {
				Log.d("LifeSmart", "自定义图标资源未找到" + filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

}
