/*
 * Runs the app-details request in the background and writes the returned settings into AppConfig's
 * static fields. Every entry of the QUOTES_DIARY array is read in order, so the last entry decides
 * status and message, and each entry with success "1" overwrites the settings. The listener's
 * onResult gets "1" when the reply parsed and "0" on any exception, together with that status and
 * message.
 */
package app.quotes.task;

import android.os.AsyncTask;

import app.quotes.listener.AppDetailsListener;

import com.example.utils.AppConfig;
import com.example.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the app details (get_app_details): the ad settings and page size go into AppConfig,
 * where AppDataHelper.saveAppDetails keeps them.
 */
public class AppDetailsTask extends AsyncTask<String, String, String>{

	private AppDetailsListener listener;
	private RequestBody apiRequest;
	/**
	 * Stays "0" when the request fails before any entry is read.
	 */
	private String status = "0";
	private String message = "";

	public AppDetailsTask(AppDetailsListener listener,RequestBody apiRequest){
		this.listener  = listener;
		this.apiRequest = apiRequest;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "0";
		try{
			String json = HttpUtils.post(AppConfig.apiUrl, apiRequest);
			JSONArray tArr = new JSONObject(json).getJSONArray("QUOTES_DIARY");
			for(int i=0;i<tArr.length();i++){
				JSONObject tObj = tArr.getJSONObject(i);
				status = tObj.getString("success");
				message = tObj.getString("msg");
				if(status.equals("1")){
					AppConfig.publisherId = tObj.getString("publisher_id");
					// Flags arrive as strings: only "true", in any letter case, turns an ad type
					// on; any other value turns it off.
					AppConfig.bannerAdActive = Boolean.parseBoolean(tObj.getString("banner_ad"));
					AppConfig.bannerAdUnitId = tObj.getString("banner_ad_id");
					AppConfig.bannerAdNetwork = tObj.getString("banner_ad_network");
					AppConfig.nativeAdActive = Boolean.parseBoolean(tObj.getString("native_ad"));
					AppConfig.nativeAdUnitId = tObj.getString("native_ad_id");
					AppConfig.nativeAdNetwork = tObj.getString("native_ad_network");
					// Numbers arrive as strings; a non-numeric value throws and ends with result
					// "0", after the fields above it were already written.
					AppConfig.maxItems = Integer.parseInt(tObj.getString("native_ad_position"));
					AppConfig.pageSize = Integer.parseInt(tObj.getString("page_size"));
				}
			}
			result = "1";
		}catch(Exception e){e.printStackTrace();result = "0";}
		return result;
	}

	@Override
	protected void onPostExecute(String result){
		listener.onResult(result,status,message);
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute(){
		listener.onStart();
		super.onPreExecute();
	}
}
