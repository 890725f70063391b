/*
 * Loads several quote sections in one API call and sorts them into six lists: featured, latest,
 * popular, top liked and today's image quotes, plus latest text quotes. The type of the reply's
 * QUOTES_DIARY value decides the path. An object holds the sections, and anything else is read as
 * an array whose first entry carries the server's error. The constructor creates every list empty,
 * doInBackground fills them, and onEnd passes them with the outcome and message to the listener on
 * the UI thread.
 */
package app.quote.task;

import android.os.AsyncTask;

import app.quote.listener.HomeCallback;
import app.quotes.model.Quote;

import com.example.utils.AppConfig;
import com.example.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteListTask extends AsyncTask<String, String, String> {


	
	private HomeCallback listener;
	private RequestBody apiRequest;
	/**
	 * Set only on the error path; it stays empty when the data object is parsed.
	 */
	private String message = "";
	/**
	 * Holds the featured image quotes; it is passed to the listener first, ahead of the latest
	 * list.
	 */
	private ArrayList<Quote> quotes;
    private ArrayList<Quote> popularQuotes;
    private ArrayList<Quote> latestQuotes;
    private ArrayList<Quote> topLikedQuotes;
    private ArrayList<Quote> latestTextQuotes;
    private ArrayList<Quote> todayQuotes;
	
	public QuoteListTask(HomeCallback listener,RequestBody apiRequest){
		
		this.listener  = listener;
		this.apiRequest = apiRequest;
		// Every list starts empty, so the listener receives empty lists rather than null when
		// parsing fails early.
		quotes = new ArrayList<Quote>();
        popularQuotes = new ArrayList<Quote>();
        latestQuotes = new ArrayList<Quote>();
        topLikedQuotes = new ArrayList<Quote>();
        latestTextQuotes = new ArrayList<Quote>();
        todayQuotes = new ArrayList<Quote>();
		
	}

	@Override
	protected String doInBackground(String... params) {
		
		// The variable first holds the raw reply and is then overwritten with the outcome code.
		String result = HttpUtils.post(AppConfig.apiUrl, apiRequest);
		
		try{
			
			JSONObject tJson = new JSONObject(result);
			// An object here carries the six section arrays, and any other value, such as an
			// array, goes to the error branch. A missing key makes get throw, and the result
			// becomes "0".
			if(tJson.get("QUOTES_DIARY") instanceof JSONObject){
                //FEATURED IMAGE QUOTES
				JSONObject jsonObj = tJson.getJSONObject("QUOTES_DIARY");
				// Every section key is required. If one is missing, getJSONArray throws and the
				// later sections are skipped, while the lists already filled are still delivered
				// with result "0".
				JSONArray mArr = jsonObj.getJSONArray("featured_image_quotes");
				for (int i = 0; i < mArr.length(); i++) {
					JSONObject mObj = mArr.getJSONObject(i);
					String qID = mObj.getString("id");
					String qCatID = mObj.getString("cat_id");
					
					// Image quotes must have both image fields. Spaces become %20, so "a b.jpg"
					// turns into "a%20b.jpg".
					String qImage = mObj.getString("quote_image_b").replace(" ", "%20");
					String qSmallImage = mObj.getString("quote_image_s").replace(" ", "%20");
					String total_views = mObj.getString("total_views");
					String quote_likes = mObj.getString("quotes_likes");
					String total_download = mObj.getString("total_download");
					// Only the text "true", in any case, parses to true; any other value, "1"
					// included, gives false.
					Boolean already_like = Boolean.parseBoolean(mObj.getString("already_like"));
					Boolean already_favourite = Boolean.parseBoolean(mObj.getString("already_favourite"));
					
					// Category name and quote text are passed empty because image entries are not
					// read for them.
					Quote mQuote = new Quote(qID,qCatID,"",qImage,qSmallImage,"",quote_likes,already_like,already_favourite,total_views,total_download);
					quotes.add(mQuote);
				
				}

                //LATEST IMAGE QUOTES
                mArr = jsonObj.getJSONArray("latest_image_quotes");
                for (int i = 0; i < mArr.length(); i++) {
                    JSONObject mObj = mArr.getJSONObject(i);
                    String qID = mObj.getString("id");
                    String qCatID = mObj.getString("cat_id");

                    String qImage = mObj.getString("quote_image_b").replace(" ", "%20");
                    String qSmallImage = mObj.getString("quote_image_s").replace(" ", "%20");
                    String total_views = mObj.getString("total_views");
                    String quote_likes = mObj.getString("quotes_likes");
                    String total_download = mObj.getString("total_download");
                    Boolean already_like = Boolean.parseBoolean(mObj.getString("already_like"));
                    Boolean already_favourite = Boolean.parseBoolean(mObj.getString("already_favourite"));

                    Quote mQuote = new Quote(qID,qCatID,"",qImage,qSmallImage,"",quote_likes,already_like,already_favourite,total_views,total_download);
                    latestQuotes.add(mQuote);

                }

                //POPULAR IMAGE QUOTES
                mArr = jsonObj.getJSONArray("popular_image_quotes");
                for (int i = 0; i < mArr.length(); i++) {
                    JSONObject mObj = mArr.getJSONObject(i);
                    String qID = mObj.getString("id");
                    String qCatID = mObj.getString("cat_id");

                    String qImage = mObj.getString("quote_image_b").replace(" ", "%20");
                    String qSmallImage = mObj.getString("quote_image_s").replace(" ", "%20");
                    String total_views = mObj.getString("total_views");
                    String quote_likes = mObj.getString("quotes_likes");
                    String total_download = mObj.getString("total_download");
                    Boolean already_like = Boolean.parseBoolean(mObj.getString("already_like"));
                    Boolean already_favourite = Boolean.parseBoolean(mObj.getString("already_favourite"));

                    Quote mQuote = new Quote(qID,qCatID,"",qImage,qSmallImage,"",quote_likes,already_like,already_favourite,total_views,total_download);
                    popularQuotes.add(mQuote);

                }

                //TOP LIKED IMAGE QUOTES
                mArr = jsonObj.getJSONArray("top_liked_image_quotes");
                for (int i = 0; i < mArr.length(); i++) {
                    JSONObject mObj = mArr.getJSONObject(i);
                    String qID = mObj.getString("id");
                    String qCatID = mObj.getString("cat_id");

                    String qImage = mObj.getString("quote_image_b").replace(" ", "%20");
                    String qSmallImage = mObj.getString("quote_image_s").replace(" ", "%20");
                    String total_views = mObj.getString("total_views");
                    String quote_likes = mObj.getString("quotes_likes");
                    String total_download = mObj.getString("total_download");
                    Boolean already_like = Boolean.parseBoolean(mObj.getString("already_like"));
                    Boolean already_favourite = Boolean.parseBoolean(mObj.getString("already_favourite"));

                    Quote mQuote = new Quote(qID,qCatID,"",qImage,qSmallImage,"",quote_likes,already_like,already_favourite,total_views,total_download);
                    topLikedQuotes.add(mQuote);

                }



                //TODAY'S QUOTES
                mArr = jsonObj.getJSONArray("today_quote");
                for (int i = 0; i < mArr.length(); i++) {
                    JSONObject mObj = mArr.getJSONObject(i);
                    String qID = mObj.getString("id");
                    String qCatID = mObj.getString("cat_id");

                    String qImage = mObj.getString("quote_image_b").replace(" ", "%20");
                    String qSmallImage = mObj.getString("quote_image_s").replace(" ", "%20");
                    String total_views = mObj.getString("total_views");
                    String quote_likes = mObj.getString("quotes_likes");
                    String total_download = mObj.getString("total_download");
                    Boolean already_like = Boolean.parseBoolean(mObj.getString("already_like"));
                    Boolean already_favourite = Boolean.parseBoolean(mObj.getString("already_favourite"));

                    Quote mQuote = new Quote(qID,qCatID,"",qImage,qSmallImage,"",quote_likes,already_like,already_favourite,total_views,total_download);
                    todayQuotes.add(mQuote);

                }


                //LATEST TEXT QUOTES
                mArr = jsonObj.getJSONArray("latest_text_quotes");
                for (int i = 0; i < mArr.length(); i++) {
                    JSONObject mObj = mArr.getJSONObject(i);
                    String qID = mObj.getString("id");
                    String qCatID = mObj.getString("cat_id");

                    String quote_bg = mObj.getString("quote_bg");
                    String quote_font = mObj.getString("quote_font");
                    String quote_font_color = mObj.getString("quote_font_color");
                    String quote = mObj.getString("quote");
                    String total_views = mObj.getString("total_views");
                    String quote_likes = mObj.getString("quotes_likes");
                    String total_download = mObj.getString("total_download");
                    Boolean already_like = Boolean.parseBoolean(mObj.getString("already_like"));
                    Boolean already_favourite = Boolean.parseBoolean(mObj.getString("already_favourite"));

                    Quote mQuote = new Quote(qID,qCatID,"","","",quote,quote_likes,already_like,already_favourite,total_views,total_download,quote_bg,quote_font,quote_font_color);
                    latestTextQuotes.add(mQuote);

                }



			
				
				// Reached only when all six sections parsed.
				result = "1";
			}else{
				
				// Only the first array entry is read; an empty array makes getJSONObject(0) throw,
				// and the result becomes "0".
				JSONArray tArr = tJson.getJSONArray("QUOTES_DIARY");
				message = tArr.getJSONObject(0).getString("msg");
				// Here the outcome passed on is the server's own success value rather than "1", so
				// a caller sees whatever that field holds.
				result = tArr.getJSONObject(0).getString("success");
			}

		}catch(Exception e){e.printStackTrace();result = "0";}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result){
		
		// The lists follow the parse order (featured, latest, popular, top liked, today, then
		// latest text), not the order in which the fields are declared.
		listener.onEnd(result, message, quotes, latestQuotes, popularQuotes, topLikedQuotes, todayQuotes, latestTextQuotes);
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute(){
		
		// onStart runs on the UI thread before doInBackground begins.
		listener.onStart();
		super.onPreExecute();
	}

}
