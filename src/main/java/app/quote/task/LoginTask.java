/*
 * Posts a request body to the API. When the server answers with success "1" it extracts a user id
 * and name, and otherwise it takes the server's message. All of these go to the listener on the UI
 * thread together with the parse outcome.
 */
package app.quote.task;

import android.os.AsyncTask;

import app.quotes.listener.LoginListener;

import com.example.utils.AppConfig;
import com.example.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, String, String>{
	
	private LoginListener listener;
	private RequestBody apiRequest;
	private String userId = "";
	private String userName = "";
	private String status = "0";
	private String message = "";
	
	public LoginTask(LoginListener listener,RequestBody apiRequest){
		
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
				// The fields are exclusive: on success the message stays empty, and on failure the
				// id and name stay empty, so the listener has to branch on status.
				if(status.equals("1")){
				userId = tObj.getString("user_id");
				userName = tObj.getString("name");
				}else{
				message = tObj.getString("msg");
				}
				
			}
			

			
			
			result = "1";		
			
			
		}catch(Exception e){e.printStackTrace();result = "0";}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result){
		
		listener.onEnd(result,status,message,userId,userName);
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute(){
		
		listener.onStart();
		super.onPreExecute();
	}
	

}
