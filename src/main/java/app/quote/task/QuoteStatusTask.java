/*
 * Posts the request off the UI thread, then passes onEnd a "1"/"0" outcome together with the
 * status and message that doInBackground stored in fields; onStart is called before the request
 * begins.
 */
package app.quote.task;

import android.os.AsyncTask;

import app.quote.listener.ImageUploadCallback;
import com.example.utils.AppConfig;
import com.example.utils.HttpUtils;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts the request and reports the server's success flag and message to the callback.
 */
public class QuoteStatusTask extends AsyncTask<String, String, String> {

	private ImageUploadCallback callback;
	private RequestBody apiRequest;
	/**
	 * With an empty array, onEnd receives "0" and an empty message.
	 */
	private String status="0";
	private String message="";

	public QuoteStatusTask(ImageUploadCallback callback, RequestBody apiRequest) {
		this.callback = callback;
		this.apiRequest = apiRequest;
	}

	@Override
	protected String doInBackground(String... arg) {
		try {
			String response = HttpUtils.post(AppConfig.apiUrl, this.apiRequest);
			JSONObject object = new JSONObject(response);
			JSONArray array = object.getJSONArray("QUOTES_DIARY");
			// Later elements overwrite earlier ones, so the final element decides what is
			// reported.
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				status = o.getString("success");
				message = o.getString("msg");
			}
			return "1";
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception gives "0", yet fields set from earlier elements are still passed to
			// onEnd.
			return "0";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		callback.onEnd(result, status, message);
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		callback.onStart();
		super.onPreExecute();
	}

}
