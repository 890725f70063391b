/*
 * Fetches a user's profile from the API and, when the reply holds a user id, replaces the shared
 * AppConfig.currentUser with a new StyleConfig built from it. The background step both writes that
 * shared object and records status and message. onEnd reports only the parse outcome, status and
 * message, so callers read the fresh profile from AppConfig.
 */
package app.quote.task;

import android.os.AsyncTask;

import app.quote.listener.ImageUploadCallback;
import core.app.models.StyleConfig;

import com.example.utils.AppConfig;
import com.example.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileTask extends AsyncTask<String, String, String>{
	
	private ImageUploadCallback listener;
	private RequestBody apiRequest;
	private String status = "0";
	private String message = "";
	
	public ProfileTask(ImageUploadCallback listener,RequestBody apiRequest){
		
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
				// optString leaves the message empty instead of throwing when "msg" is absent.
				message = tObj.optString("msg");
				// A failure entry has no user id: it takes the branch below.
				String userId = tObj.optString("user_id", null);
				if(userId!=null){
					String userName = tObj.getString("name");
					String userEmail = tObj.getString("email");
					String userPhone = tObj.getString("phone");
					String userProfileImage = tObj.getString("user_profile");
					// AppConfig.currentUser must already be set, because the colour and login type
					// are copied from it; if it is null the call throws and the result becomes
					// "0".
					String color = AppConfig.currentUser.getColor();
					String loginType = AppConfig.currentUser.getLoginType();
					// replace the stored item with the fresh profile data, keeping colour and login type
					AppConfig.currentUser = new StyleConfig(userId, userName, userEmail, userPhone,userProfileImage, color, loginType);
				} else {
					// Overrides whatever success value the entry carried.
					status = "0";
				}
				
			}
			

			
			
			result = "1";		
			
			
		}catch(Exception e){e.printStackTrace();result = "0";}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result){
		
		listener.onEnd(result,status,message);
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute(){
		
		listener.onStart();
		super.onPreExecute();
	}
	

}
