/*
 * Runs a chain of JSON POST calls off the UI thread and reports one string back. doInBackground
 * parses the array and sends each description through post, in order. onPostExecute then delivers
 * the last response, or null. The calls share nothing but their order, and a failure anywhere
 * stops the chain.
 */
package com.calvoria.mslict.notibar;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

// 在后台依次执行jsonArray中的调用描述（{"url":…,"params":{…}}），结果在UI线程交给回调
public class NotiBarHttpRequestAsyncTask extends AsyncTask<Void, Void, String> {
	public interface IntfOnHttpRequestResult {
		void onResult(String jsonStr);
	}

	private final String _jsonArray;
	private final IntfOnHttpRequestResult _onResult;

	public NotiBarHttpRequestAsyncTask(String jsonArray, IntfOnHttpRequestResult onResult) {
		_jsonArray = jsonArray;
		_onResult = onResult;
	}

	// 返回最后一个调用的应答，任一调用失败时返回null
	@Override
	protected String doInBackground(Void... unused) {
		String result = null;
		try {
			JSONArray calls = new JSONArray(_jsonArray);
			for (int i = 0; i < calls.length(); i++) {
				// Each element is a string that holds a JSON object, not a nested object, so it is
				// parsed a second time here.
				JSONObject desc = new JSONObject(calls.getString(i));
				// Each response overwrites the one before; only the last is kept.
				result = post(desc.getString("url"), desc.getJSONObject("params").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	// 以json形式POST参数，返回应答内容
	private static String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Timeouts are in milliseconds: 5 s to connect and 10 s for each read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// getInputStream throws for error status codes, which ends the chain with null.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1)
				bos.write(buffer, 0, len);
			is.close();
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// With a null callback the result is dropped.
		if (_onResult != null)
			_onResult.onResult(result);
	}
}
