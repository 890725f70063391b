/*
 * Fetches a list of quotes from the API and turns each reply entry into a Quote. It also picks up
 * the server's status, message and an optional count. The background step fills the list and the
 * scalar fields, and onEnd then hands all of them to the listener on the UI thread.
 */
package app.quote.task;

import android.os.AsyncTask;

import app.quotes.listener.QuoteCategoryListener;
import app.quotes.model.Quote;

import com.example.utils.AppConfig;
import com.example.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryQuotesTask extends AsyncTask<String, String, String>{
	
	private ArrayList<Quote> quotes;
	private QuoteCategoryListener listener;
	private RequestBody apiRequest;
	private String status = "0";
	/**
	 * Unlike the plain status tasks, the message starts as "0" rather than empty, and it stays so
	 * when no status entry arrives.
	 */
	private String message = "0";
	/**
	 * Stays -1 unless some quote entry carries "num"; the last such entry wins.
	 */
	private int quoteNumber = -1;
	
	public CategoryQuotesTask(QuoteCategoryListener listener,RequestBody apiRequest){
		
		this.listener  = listener;
		this.apiRequest = apiRequest;
		quotes = new ArrayList<Quote>();
		
	}

	@Override
	protected String doInBackground(String... params) {
		
		// The same variable later holds the outcome: the raw reply is replaced by "1" after a full
		// parse or by "0" on any exception. Quotes added before an exception are kept, so the
		// listener can get a partial list with "0".
		String result = HttpUtils.post(AppConfig.apiUrl, apiRequest);
		
		try{
			
			JSONArray tArr = new JSONObject(result).getJSONArray("QUOTES_DIARY");
				for(int i=0;i<tArr.length();i++){
					
					JSONObject tObj = tArr.getJSONObject(i);

					// an entry with "success" is a status reply, any other entry is a quote
					if(tObj.has("success")){
						status = tObj.getString("success");
						message = tObj.getString("msg");

					} else {
						if(tObj.has("num"))quoteNumber = tObj.getInt("num");
					String qID = tObj.getString("id");
					String qCatID = tObj.getString("cat_id");
					String qCatName = "";
					if(tObj.has("category_name"))qCatName =  tObj.getString("category_name");
					String qImage = "";
					String qSmallImage = "";
					String qTitle = "";
					// Spaces in image addresses become %20, so "my pic.jpg" is stored as
					// "my%20pic.jpg".
					if(tObj.has("quote_image_b"))qImage = tObj.getString("quote_image_b").replace(" ", "%20");
					if(tObj.has("quote_image_s"))qSmallImage = tObj.getString("quote_image_s").replace(" ", "%20");
					String quote_bg = "";
					String quote_font = "";
					String quote_font_color = "";
					// When "quote" is present the entry is a text quote, and its background, font
					// and font colour become required; a missing one throws and ends parsing.
					if(tObj.has("quote")){
					 qTitle = tObj.getString("quote");
					 quote_bg = tObj.getString("quote_bg");
					 quote_font = tObj.getString("quote_font");
					 quote_font_color = tObj.getString("quote_font_color");
					}
					String total_views = tObj.getString("total_views");
					String quote_likes = tObj.getString("quotes_likes");
					String total_download = tObj.getString("total_download");
					// Only the text "true", in any case, gives true here; every other value gives
					// false.
					Boolean already_like = Boolean.parseBoolean(tObj.getString("already_like"));
					Boolean already_favourite = Boolean.parseBoolean(tObj.getString("already_favourite"));
					
					Quote mQuote = new Quote(qID,qCatID,qCatName,qImage,qSmallImage,qTitle,quote_likes,already_like,already_favourite,total_views,total_download,quote_bg,quote_font,quote_font_color);
					if(tObj.has("quote_status"))mQuote.setQuoteStatus(tObj.getBoolean("quote_status"));
						quotes.add(mQuote);
					}

					
				}

					result = "1";
			
		}catch(Exception e){e.printStackTrace();result = "0";}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result){
		

		listener.onEnd(result, status, message, quotes, quoteNumber);
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute(){
		
		listener.onStart();
		super.onPreExecute();
	}

}
