/*
 * Startup screen that waits 500 ms and then routes the user by two stored flags: first open, and
 * remember login. On a first open it fetches the app details from the server and then goes to the
 * login screen. Otherwise it either opens the default category or the main screen after a further
 * pause, or first logs in again with the stored credentials. Results are shared through static
 * AppConfig fields (isFromPush, currentUser, isLogged, defaultId, defaultCategoryName). Retrying
 * from the error dialog re-runs checkAppDetails.
 */
package com.example.quotesdiary;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import core.app.models.StyleConfig;
import app.quotes.listener.AppDetailsListener;
import app.quotes.listener.LoginListener;
import app.quotes.task.AppDetailsTask;
import app.quote.task.LoginTask;
import com.example.utils.AppConfig;
import com.example.utils.AppDataHelper;
import com.example.utils.AppHelper;
import com.example.utils.SharedPref;
import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.louisehayquotesandaffirmations.R;

public class SplashActivity extends AppCompatActivity 
{
	AppHelper uiHelper;
	SharedPref prefs;
	AppDataHelper appDataHelper;
	
	/**
	 * The dialog cannot be cancelled, so the user must pick a button. Every dialog offers Exit,
	 * which finishes the activity. The retry button appears only when the title matches one of the
	 * two strings checked below.
	 */
	private void showErrorDialog(String title,String message)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SplashActivity.this, R.style.AlertDialogTheme);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		alertBuilder.setCancelable(false);
		
		// Only connection and server errors can be retried
		if(title.equals(getString(R.string.err_internet_not_conn)) || title.equals(getString(R.string.err_server)))
		{
			alertBuilder.setNegativeButton(getString(R.string.try_again),new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					checkAppDetails();
				}
			});
		}
		
		alertBuilder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
			}
		});
		alertBuilder.show();
	}
	

	/**
	 * Sends a "user_login" request with the stored email and password plus the login type and
	 * social token. result "1" means the request itself succeeded, and status "1" means the login
	 * was accepted. If status is anything else, the user still continues without a logged-in user.
	 * This is only called when the app is not on its first open, so openLoginOrMain here always
	 * opens MainActivity.
	 */
	private void loginUser(final String type,String token)
	{
		LoginListener listener = new LoginListener() 
		{
			@Override
			public void onStart()
			{
			}
			
			@Override
			public void onEnd(String result,String status,String message,String userId,String userName)
			{
				if(result.equals("1"))
				{
					if(status.equals("1"))
					{
						// Keeps the login type ("facebook", "google" or "normal") on the user; the
						// other profile fields are left empty.
						AppConfig.currentUser = new StyleConfig(userId,userName,prefs.getEmail(), "", "", "", type);
						AppConfig.isLogged = true;
						uiHelper.showToast(getString(R.string.login_success));
					}
					openQuotesOrMain();
				}
				else
				{
					openLoginOrMain();
				}
			}
		};

		LoginTask task = new LoginTask(listener, uiHelper.getApiRequest("user_login", 0, "", "", "", "", type, "", "", "", "", prefs.getEmail(), prefs.getPassword(), "", "", token, "", null));
		task.execute();
	}
	
	
	/**
	 * Checks the network before any request, and goes straight to the retryable connection dialog
	 * when offline. Status "1" is a server answer. Error code "-2" hands errTxt to the helper's
	 * invalid-user dialog. Error code "-1" shows an unauthorised dialog that offers only Exit,
	 * because its title is neither retry title. Any other code saves the details and moves on.
	 */
	private void checkAppDetails()
	{
		if(uiHelper.isNetworkAvailable())
		{
			AppDetailsTask task = new AppDetailsTask(new AppDetailsListener() 
			{
				@Override
				public void onStart()
				{
				}
				
				@Override
				public void onResult(String status,String errCode,String errTxt)
				{
					if(status.equals("1"))
					{
						if(errCode.equals("-1") || errCode.equals("-2"))
						{
							if(errCode.equals("-2"))
							{
								uiHelper.showInvalidUserDialog(errTxt);
							}
							else
							{
								showErrorDialog(getString(R.string.error_unauth_access), errTxt);
							}
						}
						else
						{
							appDataHelper.saveAppDetails();
							openLoginOrMain();
						}
					}
					else
					{
						// A server failure uses the err_server title, so the dialog offers Try
						// again.
						showErrorDialog(getString(R.string.err_server), getString(R.string.err_server));
					}
				}
			}, uiHelper.getApiRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
			task.execute();
		}
		else
		{
			showErrorDialog(getString(R.string.err_internet_not_conn), getString(R.string.err_connect_net_try));
		}
	}
	
	/**
	 * On a first open the flag is cleared before leaving, so later launches skip this login
	 * screen. finish removes the splash from the back stack.
	 */
	private void openLoginOrMain()
	{
		Intent launch;
		
		if(prefs.isFirstOpen())
		{
			prefs.setIsFirstOpen(false);
			launch = new Intent(SplashActivity.this,LoginActivity.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launch.putExtra("from", "");
		}
		else
		{
			launch = new Intent(SplashActivity.this,MainActivity.class);
		}
		
		startActivity(launch);
		finish();
	}
	
	private void openQuotesOrMain()
	{
		Intent launch;
		
		// Any id other than "0" opens that category's image quotes ("pos" 0), with its name
		// in AppConfig.defaultCategoryName.
		if(AppConfig.defaultId.equals("0"))
		{
			launch = new Intent(SplashActivity.this,MainActivity.class);
		}
		else
		{
			launch = new Intent(SplashActivity.this,QuotesByCategory.class);
			launch.putExtra("cid", AppConfig.defaultId);
			launch.putExtra("cname",AppConfig.defaultCategoryName);
			launch.putExtra("pos", 0);
		}
		// For example, defaultId "5" starts QuotesByCategory with cid "5" and pos 0.
		startActivity(launch);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		appDataHelper = new AppDataHelper(SplashActivity.this);
		appDataHelper.init();
		
		try
		{
			// getExtras() is null when the launch intent has no extras; the catch turns that case
			// into false.
			AppConfig.isFromPush = getIntent().getExtras().getBoolean("ispushnoti",false);
		}
		catch(Exception e)
		{
			AppConfig.isFromPush	= false;
		}
		
		prefs = new SharedPref(SplashActivity.this);
		uiHelper = new AppHelper(SplashActivity.this);

		uiHelper.setupStatusBar(getWindow());
		hideSystemUi();
		
		// Runs once, 500 ms after creation, on the main thread.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if(prefs.isFirstOpen())
				{
					checkAppDetails();
				}
				else
				{
					if(!prefs.isRemember())
					{
						// A user without remembered login waits 2000 ms more, so the splash shows
						// for about 2.5 s in total.
						new Handler().postDelayed(new Runnable() 
						{
							@Override
							public void run()
							{
								openQuotesOrMain();
							}
						},2000);
					}
					else
					{
						String type = "";
						String token = "";
						if(uiHelper.isNetworkAvailable())
						{
							// A social login is repeated only while that SDK still holds a
							// session. Without one, remember is switched off and control falls
							// through to openQuotesOrMain as a guest.
							if(prefs.getLoginType().equals("facebook"))
							{
								AccessToken accessToken = AccessToken.getCurrentAccessToken();
								if (accessToken != null) 
								{
									type = "facebook";
									token = prefs.getAuthId();
									loginUser(type, token);
									return;
								}
								else
								{
									prefs.setIsRemember(false);
								}
							}
							else if(prefs.getLoginType().equals("google"))
							{
								FirebaseAuth mAuth = FirebaseAuth.getInstance();
								FirebaseUser currentUser = mAuth.getCurrentUser();
								if(currentUser != null)
								{
									type = "google";
									token = prefs.getAuthId();
									loginUser(type, token);
									return;
								}
								else
								{
									prefs.setIsRemember(false);
								}
							}
							else
							{
								// Email/password login
								type = "normal";
								token = "";
								loginUser(type, token);
								return;
							}
						}
						// Reached when offline or when the social session is gone; no login is
						// attempted.
						openQuotesOrMain();
					}
				}
			}
		},500);
	}

	void hideSystemUi()
	{
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	} 
}
