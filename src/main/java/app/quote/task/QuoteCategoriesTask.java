/*
 * Posts the request body to the configured API URL on a background thread and parses the
 * "QUOTES_DIARY" array into Category objects. Fields carry the list, status and message from
 * doInBackground to the callback's onEnd, which AsyncTask runs on the UI thread after onStart.
 */
package app.quote.task;

import android.os.AsyncTask;

import app.quotes.listener.CategoriesCallback;
import app.quotes.item.Category;
import com.example.utils.AppConfig;
import com.example.utils.HttpUtils;
import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteCategoriesTask extends AsyncTask<String, String, String> {

	private CategoriesCallback callback;
	private RequestBody apiRequest;
	private ArrayList<Category> categories;
	/**
	 * Stays "1", with message "0", unless an element carrying "success" replaces both.
	 */
	private String status = "1";
	private String message = "0";

	public QuoteCategoriesTask(CategoriesCallback callback,
			RequestBody apiRequest) {
		this.callback = callback;
		this.apiRequest = apiRequest;
		this.categories= new ArrayList<>();
	}

	@Override
	protected String doInBackground(String... arg) {
		String response = HttpUtils.post(AppConfig.apiUrl, this.apiRequest);
		try {
			JSONObject object = new JSONObject(response);
			JSONArray array = object.getJSONArray("QUOTES_DIARY");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Elements with a "success" key are status records, not categories; if several
				// appear, the last one's values are kept.
				if (!o.has("success")) {
					String categoryId = o.getString("cid");
					String categoryName = o.getString("category_name");
					String categoryImage = o.getString("category_image");
					// Spaces become %20 so the path works as a URL, e.g. "my pic.jpg" becomes
					// "my%20pic.jpg".
					categoryImage = categoryImage.replace(" ", "%20");
					String categoryImageThumb = o.getString("category_image_thumb");
					categoryImageThumb = categoryImageThumb.replace(" ", "%20");
					Category category = new Category(categoryId, categoryName, categoryImage, categoryImageThumb);
					categories.add(category);
				} else {
					status = o.getString("success");
					message = o.getString("msg");
				}
			}
			return "1";
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a missing key, yields "0"; categories added before the
			// failure stay in the list and still reach onEnd.
			return "0";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		callback.onEnd(result, status, message, categories);
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		callback.onStart();
		super.onPreExecute();
	}

}
