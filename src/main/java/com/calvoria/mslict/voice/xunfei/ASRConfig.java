/*
 * Applies a fixed parameter set to a SpeechRecognizer: "params" is set to null first, then each
 * map entry is applied, and the language is set last.
 */
package com.calvoria.mslict.voice.xunfei;

import com.iflytek.cloud.SpeechRecognizer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ASRConfig {
	/**
	 * HashMap order is unspecified, so the entries must not depend on each other.
	 */
	private static HashMap<String,String> _config = new HashMap<String,String> () {
		{
			put("vad_bos","3000");
			put("vad_eos","1000");
			put("asr_ptt","0");
		}
	};
	public static void setup(SpeechRecognizer sr) {
		sr.setParameter("params", null);
		Iterator<Map.Entry<String, String>> it = _config.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String val = entry.getValue();
			sr.setParameter(key, val);
		}
		// Set after the map, so it overrides any "language" entry in it.
		sr.setParameter("language", "zh_cn");
	}
}
