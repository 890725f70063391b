/*
 * Runs the category request off the main thread and hands both category lists to a
 * CategoryLoadListener. onPreExecute calls onStart, doInBackground posts apiRequest and fills
 * either the two lists or the status and message, and onPostExecute passes all five values back.
 * The result string is "1" when the reply parsed and "0" on any exception, separate from the
 * server's own status.
 */
package app.quote.task;

import android.os.AsyncTask;

import app.quotes.item.Category;
import app.quotes.listener.CategoryLoadListener;

import com.example.utils.AppConfig;
import com.example.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the image and the text categories in one request (get_cat_list). The reply holds both
 * lists in an object, or an array with a status entry when the server refuses.
 */
public class CategoryLoader extends AsyncTask<String, String, String> {

	private CategoryLoadListener listener;
	private RequestBody apiRequest;
	private ArrayList<Category> imageCategories = new ArrayList<>();
	private ArrayList<Category> textCategories = new ArrayList<>();
	/**
	 * Stays "1" unless the server answers with its status array, so a parsed object reply reports
	 * success.
	 */
	private String status = "1";
	private String message = "";

	public CategoryLoader(CategoryLoadListener listener, RequestBody apiRequest) {
		this.listener = listener;
		this.apiRequest = apiRequest;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// Any network or parse failure, including a missing QUOTES_DIARY key, lands in the
			// catch and yields "0"; entries added before the failure are still passed on.
			JSONObject tJson = new JSONObject(HttpUtils.post(AppConfig.apiUrl, apiRequest));
			if (tJson.get("QUOTES_DIARY") instanceof JSONObject) {
				JSONObject jsonObj = tJson.getJSONObject("QUOTES_DIARY");
				addCategories(jsonObj.getJSONArray("image_categories"), imageCategories);
				addCategories(jsonObj.getJSONArray("text_categories"), textCategories);
			} else {
				// In the refusal shape the first array entry carries success and msg, and both
				// lists stay empty.
				JSONObject tObj = tJson.getJSONArray("QUOTES_DIARY").getJSONObject(0);
				status = tObj.getString("success");
				message = tObj.getString("msg");
			}
			return "1";
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	/**
	 * Appends one Category per array entry; an entry lacking any of the four keys makes getString
	 * throw and aborts the whole load. Spaces in image URLs become %20, so "a b.jpg" is stored as
	 * "a%20b.jpg".
	 */
	private void addCategories(JSONArray array, ArrayList<Category> categories) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			categories.add(new Category(o.getString("cid"), o.getString("category_name"),
					o.getString("category_image").replace(" ", "%20"),
					o.getString("category_image_thumb").replace(" ", "%20")));
		}
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onResult(result, status, message, imageCategories, textCategories);
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
		super.onPreExecute();
	}
}
