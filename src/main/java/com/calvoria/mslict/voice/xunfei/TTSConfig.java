/*
 * Resets a SpeechSynthesizer's parameters and applies a fixed cloud voice configuration. Passing
 * null for "params" clears earlier settings, and the map entries are then set one by one in
 * HashMap iteration order, which is unspecified.
 */
package com.calvoria.mslict.voice.xunfei;

import com.iflytek.cloud.SpeechSynthesizer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TTSConfig {

	/**
	 * Every value is a string because setParameter takes string pairs, so numbers such as speed
	 * are passed as text.
	 */
	private static HashMap<String,String> _config = new HashMap<String,String> () {
		{
			put("engine_type", "cloud");
			put("voice_name","xiaoyan");
			put("speed", "50");
			put("pitch", "50");
			put("volume", "50");
			put("stream_type", "3");
			put("request_audio_focus", "true");
		}
	};	
	
	public static void setup(SpeechSynthesizer _synthesizer) {
		_synthesizer.setParameter("params", null);  
		Iterator<Map.Entry<String, String>> it = _config.entrySet().iterator();    
		while (it.hasNext()) {    
		   Map.Entry<String, String> entry = it.next();    
		   String key = entry.getKey();
		   String val = entry.getValue();
		   _synthesizer.setParameter(key, val);
		}  
	}
}
