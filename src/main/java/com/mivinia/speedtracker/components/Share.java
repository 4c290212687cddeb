/*
 * Shares a finished trip's title, distance, time, average and maximum speed by Twitter, Facebook
 * or email, chosen by the constructor's type argument. Email hands a formatted HTML body to
 * Gmail's compose screen, or to a chooser when Gmail is absent. Twitter runs a chain of dialogs: a
 * login dialog when no credentials are stored, a background credential check, an editable text
 * dialog, then a background post. Worker threads report back through two Handlers, which open the
 * next dialog or show a result alert. Facebook authorizes first and opens a publish dialog from
 * the FacebookDialog listener.
 */
package com.mivinia.speedtracker.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mivinia.speedtracker.FrameHome;
import com.mivinia.speedtracker.R;
import com.mivinia.speedtracker.news.RoutInfo;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.twitterapime.rest.Credential;
import com.twitterapime.rest.TweetER;
import com.twitterapime.rest.UserAccountManager;
import com.twitterapime.search.Tweet;

public class Share
{
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String twitter_secret_key = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * Static, so a login entered once is reused by every later Share instance; mHandler sets both
	 * back to null on an authorization error, so the next share asks again.
	 */
	static String username = null;
	static String password = null;
	/**
	 * Codes sent as Message.what to mHandler, which picks the alert text from them; the four
	 * values must stay distinct.
	 */
	private static int ERROR_DURRING_POST = 0;
	private static int ERROR_DURRING_INITIALIZE = 1;
	private static int ERROR_DUPLICATE_POST = 2;
	private static int POST_COMPLEATE = 3;
	/**
	 * Created for each Facebook share and set back to null in FacebookDialog.onComplete once the
	 * publish dialog has finished.
	 */
	private Facebook mFacebook;
	private FacebookDialog fdialog;
	private String tempUri = "";
	private String tempMessage = "";
	private Activity activity = null;
	private RoutInfo info = null;
	/**
	 * Text read from the login dialog's fields; it is copied into the static username and password
	 * only when both are non-empty.
	 */
	String us = null;
	String pass = null;
	/**
	 * Set by the authorization thread and read by postToTwitter's thread, so a post can only run
	 * after autorizeTwitter has filled it.
	 */
	UserAccountManager manager;
	/**
	 * Each worker thread dismisses this dialog and sets the field to null when it ends, whether
	 * its work succeeded or threw.
	 */
	private ProgressDialog mProgressDlg;
	/**
	 * The generated trip text is kept here between authorization and editing; authorizeHandler
	 * reads it to prefill the edit dialog.
	 */
	String twitMessage = null;
		
	GoogleAnalyticsTracker tracker;
	/**
	 * Any type other than 1 or 2 falls through to email, including 0 or negative values. The share
	 * starts from the constructor itself, right after the analytics event is dispatched. The
	 * Handler fields are initialised before this body runs. They use the no-argument Handler
	 * constructor, so they bind to the constructing thread's Looper, and construction needs a
	 * thread with a Looper, such as the UI thread.
	 */
	public Share(Activity act, int type, RoutInfo info)  {	
			tracker = GoogleAnalyticsTracker.getInstance();			
			
			this.info = info;
			activity = act;
			  if(type == 1) {	 
				
				  tracker.trackEvent(
						  "Clicks",  // Category
						  "Button Share Twitter",  // Action
						  "clicked",  // Label
						  15); 
				  tracker.dispatch();
				  
				   shareTwitter(); 
				  }
			  else if (type == 2) {	 
				   
				  tracker.trackEvent(
						  "Clicks",  // Category
						  "Button Share Facebook",  // Action
						  "clicked",  // Label
						  16); 
				  tracker.dispatch();
				  
				  shareFacebook(); 
				  }
			  else     	    {	
				  
				  tracker.trackEvent(
						  "Clicks",  // Category
						  "Button Share Email",  // Action
						  "clicked",  // Label
						  17); 
				  tracker.dispatch();
				 
				  shareGmail(); 
				  }
		}

	/**
	 * Only starts the login; the post itself is built in FacebookDialog.onComplete after
	 * authorization returns. Any exception here is caught and dropped with no message to the user.
	 */
	public void shareFacebook()
	{
		try
		{
		  Log.i("ProgramDetails", "shaing video  facebook??????????:   mes  = ");
		  
		  tempUri = "";
		  tempMessage = "";
		  mFacebook = new Facebook(APP_ID);
		  // One listener object receives both the authorize result and, later, the publish dialog
		  // result; its postScreenWas flag tells the two apart.
		  fdialog=new FacebookDialog();
		  mFacebook.authorize(activity, fdialog);
		}
		catch (Exception e)
		{

		}

	}

	/**
	 * Fills the mes_twitter template with five arguments in order: title, distance, time string,
	 * average speed and maximum speed. Each number is scaled by FrameHome's factor, formatted to
	 * one decimal and given a unit suffix, so a scaled distance of 12.345 becomes "12.3" followed
	 * by K_Distance_Str. String.format uses the default locale, so the decimal separator can be a
	 * comma.
	 */
	public void shareTwitter()
	{
		String mes = String.format(activity.getResources().getString(
				R.string.mes_twitter), info.getTitle(), String.format("%.1f", info.getTotalDistance()*FrameHome.K_Distance)+FrameHome.K_Distance_Str,
				info.getTimeString(),
				String.format("%.1f", info.getAvgSpeed()*FrameHome.K_Speed)+FrameHome.K_Speed_Str,
				String.format("%.1f", info.getMaxSpeed()*FrameHome.K_Speed)+FrameHome.K_Speed_Str);

		// postMessageToTwitter only opens a dialog or starts a thread, so this catch sees setup
		// failures rather than network ones. It reports them as an authorization error, which also
		// clears the stored login.
		try
		{
			postMessageToTwitter(mes);

		}
		catch (Exception ex)
		{
			
			Log.i("start twitter", "Error  " + ex + "      " + username);
			 mHandler.sendMessage(mHandler.obtainMessage(ERROR_DURRING_INITIALIZE));
			Log.i("TWITTER START", "Access token exception " + ex);
			  
  
		}
	}

	/**
	 * Uses the mes_email template with the same five arguments as the tweet; Html.fromHtml turns
	 * it into styled text rather than raw tags.
	 */
	public void shareGmail()
	{
		// The intent names Gmail's compose activity directly and sets no action. If that component
		// is missing, startActivity throws ActivityNotFoundException and the fallback below runs.
		Intent emailIntent = new Intent();
		emailIntent.setComponent(new ComponentName("com.google.android.gm",
				"com.google.android.gm.ComposeActivityGmail"));

		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources()
				.getString(R.string.mes_email_title_share));

		String format = activity.getResources().getString(R.string.mes_email);
		emailIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						Html.fromHtml(String.format(format, info.getTitle(),
								String.format("%.1f", info.getTotalDistance()*FrameHome.K_Distance)+FrameHome.K_Distance_Str,
								info.getTimeString(),
								String.format("%.1f", info.getAvgSpeed()*FrameHome.K_Speed)+FrameHome.K_Speed_Str,
								String.format("%.1f", info.getMaxSpeed()*FrameHome.K_Speed)+FrameHome.K_Speed_Str)));

		try {
			activity.startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			// Without Gmail, the user picks another app that sends it.
			activity.startActivity(Intent.createChooser(
					emailIntent.setComponent(null).setAction(Intent.ACTION_SEND), null));
		}
	}
	

	/**
	 * Keeps the text in twitMessage, then branches on the stored credentials. A null or empty
	 * username or password opens the login dialog; otherwise authorization starts at once with the
	 * saved pair.
	 */
	public void postMessageToTwitter(String mess)
	{
		twitMessage = mess;

		if (username == null || password == null || password.length() <= 0
				|| username.length() <= 0)
		{

			Log.i("TWITTER START", "openTwitterInitializeDialog");
			openTwitterInitializeDialog();

		}
		else
		{
			autorizeTwitter();
		}

	}

	/**
	 * Send posts whatever the user left in the edit box, not the original mess; Cancel ends the
	 * Twitter flow without posting.
	 */
	public void openShowTwitterTextDialog(String mess)
	{
		LayoutInflater factory = LayoutInflater.from(activity);
		View v = factory.inflate(R.layout.twit, null);

		final EditText text = (EditText) v.findViewById(R.id.text);
		// If setting the text fails, the box stays empty and the dialog still opens.
		try
		{
			 
			text.setText( mess);

		}
		catch (Exception e1)
		{

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setInverseBackgroundForced(false);
		builder.setView(v);
		builder.setPositiveButton(activity.getString(R.string.send),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						String str = text.getText().toString();

						// The dialog closes before the post starts, so postToTwitter's progress
						// dialog is the one left on screen.
						dialog.cancel();
						postToTwitter(str);

					}
				}).setNegativeButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();

					}
				});
		AlertDialog alert = builder.create();

		alert.show();

	}

	/**
	 * Pressing Enter in either field stores its text and hides the keyboard. The OK handler reads
	 * both fields again, so typed values count even when Enter was never pressed.
	 */
	public void openTwitterInitializeDialog()
	{

		LayoutInflater factory = LayoutInflater.from(activity);
		final View v = factory.inflate(R.layout.twit_autorize, null);

		final EditText user = (EditText) v.findViewById(R.id.user);
		final EditText passw = (EditText) v.findViewById(R.id.password);

		user.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{

				// Only Enter is consumed here. Returning false leaves other keys, and the soft
				// keyboard's actions, which come with no event, to default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{

					try
					{
						us = user.getText().toString();

					}
					catch (Exception e1)
					{

					}

					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(user.getWindowToken(), 0);

					return true;

				}
				return false;
			}
		});

		passw.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{

				// Same Enter handling as the username field, but the text goes into pass.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{

					try
					{
						pass = passw.getText().toString();
					}
					catch (Exception e1)
					{

					}

					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Activity.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(user.getWindowToken(), 0);

					return true;

				}
				return false;
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setInverseBackgroundForced(false);
		builder.setView(v);
		builder.setPositiveButton(activity.getString(R.string.ok),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// These reads replace whatever the Enter listeners stored.
						us = user.getText().toString();
						pass = passw.getText().toString();

						// An empty box leads to openWrongUserDataDialog, whose OK reopens this
						// dialog. The loop repeats until both boxes are filled or the user
						// cancels.
						if (us == null || pass == null || us.length() <= 0
								|| pass.length() <= 0)
						{

							dialog.cancel();
							openWrongUserDataDialog();

						}
						else
						{
							// Only a non-empty pair reaches the static fields, so
							// postMessageToTwitter's empty check holds for any stored value.
							username = us;
							password = pass;
							dialog.cancel();
							autorizeTwitter();
						}

					}
				}).setNegativeButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();

					}
				});
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Checks the stored login on a worker thread while a progress dialog shows. On success the
	 * account manager stays in manager and authorizeHandler opens the text dialog. A rejection or
	 * any exception sends ERROR_DURRING_INITIALIZE to mHandler instead.
	 */
	void autorizeTwitter()
	{

		mProgressDlg = new ProgressDialog(activity);

		mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDlg.setMessage("Authorize ...");

		mProgressDlg.show();

		new Thread()
		{
			@Override
			public void run()
			{
				Log.i("autorizeTwitter()", "begin      " + username);

				try
				{
					// Built fresh on each call from the static username and password plus the
					// app's consumer key and secret.
					Credential c = new Credential(username, password,
							twitter_consumer_key, twitter_secret_key);
					manager = UserAccountManager.getInstance(c);
					Log.i("autorizeTwitter()", "begin      " + username
							+ "     " + manager);
					// verifyCredential runs once inside this log line and again for the branch
					// below, so the check is made twice per authorization.
					Log.i("autorizeTwitter()",
							"begin      " + username
									+ "     " + manager.verifyCredential());

					Log.e("=======", "twitMessage: "+twitMessage);
					
					if (manager.verifyCredential())
					{
						
						// The message only needs to reach authorizeHandler, which ignores its
						// contents.
						authorizeHandler.sendMessage(mHandler.obtainMessage(0));

					}
					else
					{

						
						 mHandler.sendMessage(mHandler.obtainMessage(ERROR_DURRING_INITIALIZE));

					}
				}
				catch (Exception ex)
				{
				
					Log.i("autorizeTwitter()", "Error  " + ex + "      "
							+ username);
					
					 mHandler.sendMessage(mHandler.obtainMessage(ERROR_DURRING_INITIALIZE));	
				}

				// These lines sit after the try, so they run on both the success and the failure
				// paths.
				mProgressDlg.dismiss();
				mProgressDlg = null;
			}
		}.start();
	}

	
	/**
	 * Runs on the thread that built this Share and brings control back from the authorization
	 * thread by opening the edit dialog with twitMessage.
	 */
	private Handler authorizeHandler = new Handler()
	{
		
		public void handleMessage(Message msg)
		{
			openShowTwitterTextDialog(twitMessage);
		}
	
		
		
	};
	
	/**
	 * Turns a result code into a titled alert; an unknown code shows an empty message. Only
	 * ERROR_DURRING_INITIALIZE also wipes the stored login.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			String text = "";

			if (msg.what == ERROR_DURRING_POST)
				text = activity.getString(R.string.post_twitter_failed);
			if (msg.what == POST_COMPLEATE)
				text = activity.getString(R.string.post_twitter_compleate);

			if (msg.what == ERROR_DUPLICATE_POST)
				text = activity.getString(R.string.duplicate_post_error);

			if (msg.what == ERROR_DURRING_INITIALIZE)
			{
				text = activity.getString(R.string.error_autorization);
				username = null;
				password = null;
			}

			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setTitle(activity.getString(R.string.post_to_twitter));
			alertDialog.setMessage(text);
			// The OK listener does nothing itself; pressing an AlertDialog button closes the
			// dialog.
			alertDialog.setButton(activity.getString(R.string.ok),

			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});
			alertDialog.show();

		}
	};

	/**
	 * Non-cancellable prompt shown after an empty username or password. OK returns to the login
	 * dialog and Cancel ends the flow.
	 */
	public void openWrongUserDataDialog()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.twit_wrong_user_data))
				.setCancelable(false)
				.setPositiveButton(activity.getString(R.string.ok),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								openTwitterInitializeDialog();
							}
						}).setNegativeButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();

							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Posts review on a worker thread using the manager left by autorizeTwitter, and verifies it
	 * again first. A successful post reports POST_COMPLEATE; a failed verification reports an
	 * authorization error.
	 */
	private void postToTwitter(final String review)
	{
		mProgressDlg = new ProgressDialog(activity);

		mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDlg.setMessage("Posting message ...");

		mProgressDlg.show();
		Log.i("postToTWITTER", "review  -  " + review);
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if (manager.verifyCredential())
					{

						Tweet t = new Tweet(review);

						TweetER ter = TweetER.getInstance(manager);

						ter.post(t);
						 mHandler.sendMessage(mHandler.obtainMessage(POST_COMPLEATE));

					}
					else
					{
						 mHandler.sendMessage(mHandler.obtainMessage(ERROR_DURRING_INITIALIZE));


					}
				}
				catch (Exception ex)
				{
					Log.i("postToTWITTER", "Error  " + ex + "      " + username);

					// Sorts failures by the exception's text. A message containing "duplicat"
					// counts as a duplicate post; any other is reported as an authorization error
					// and clears the stored login.
					if (ex.toString().indexOf("duplicat") >= 0){
						 mHandler.sendMessage(mHandler.obtainMessage(ERROR_DUPLICATE_POST));	
					}else{
						 mHandler.sendMessage(mHandler.obtainMessage(ERROR_DURRING_INITIALIZE));	
					}
				}
				mProgressDlg.dismiss();
				mProgressDlg = null;
			}
		}.start();
	}
	
	 
	
	
	/**
	 * Handles both Facebook steps. The first onComplete, from authorization, opens the publish
	 * dialog; the second, from that dialog, finds postScreenWas set and resets it.
	 */
	class FacebookDialog implements Facebook.DialogListener
	{
		// set once the publish dialog has been opened after authorization
		public boolean postScreenWas=false;
		public void onCancel()
		{
			Log.i("<<-- FacebookDialog -->>", "onCancel()!!!");
		}
		/**
		 * There are three outcomes. After the publish dialog, mFacebook is dropped and the flag
		 * cleared. After authorization, a result without post_id opens the publish dialog. A
		 * result with post_id is only logged.
		 */
		public void onComplete(Bundle values)
		{
		  
			if(postScreenWas){
				
				mFacebook=null;
				postScreenWas=false;

				}else
			if(!values.containsKey("post_id"))	
			{
				Log.i("<<-- FacebookDialog -->>", "onComplete()!!!");
				try
				{	Log.i("<<-- FacebookDialog -->>", "Send Message()!!!");
					Bundle parameters = new Bundle();

					 // Same five-argument trip text as the tweet and the email, taken from the
					 // mes_facebook template.
					 String mes  = String.format(   activity.getResources().getString( R.string.mes_facebook ) 
					 , info.getTitle(), 
					 String.format("%.1f", info.getTotalDistance()*FrameHome.K_Distance)+FrameHome.K_Distance_Str,
					 info.getTimeString(),
					 String.format("%.1f", info.getAvgSpeed()*FrameHome.K_Speed)+FrameHome.K_Speed_Str,
					 String.format("%.1f", info.getMaxSpeed()*FrameHome.K_Speed)+FrameHome.K_Speed_Str ); 
					  	 
					 // The attachment is a JSON string built by concatenation. It holds a link
					 // name from mes_facebookmore, the trip text as the description, and one image
					 // item with its own link.
					 parameters.putString("attachment",
							 "{\"name\":\"" + activity.getResources().getString( R.string.mes_facebookmore ) 
							 + "\",\"href\":\"https://market.android.com/details?id=com.appannex.speedtracker\",\"caption\":\"\",\"description\":\"" 
							
							 
							 
							 + mes + "\",\"media\":[{\"type\":\"image\",\"src\":\""
							 + "http://media.example/uploads/icon90.png" + "\",\"href\":\"" 
							 + "https://market.android.com/details?id=com.mivinia.speedtracker" 
							 + "\"}]}");

				 	
					Log.i("ProgramDetails", "shaing video  facebook??????????:   parameters  = " + parameters);
					
					mFacebook.dialog(activity, "stream.publish", parameters, this);

					// The flag is set only after dialog() returns without throwing; on an
					// exception it stays false.
					postScreenWas = true;
				}
				catch (Exception e)
				{
					Log.i("<<-- FacebookDialog -->>", "onComplete() error!!!  " + e);
				}

				}
			
			Log.i("<<-- FacebookDialog -->>", "onComplete()!!!");
			
			
		}
		public void onError(DialogError e)
		{
			Log.i("<<-- FacebookDialog -->>", "onError()!!!  " + e);
		}
		public void onFacebookError(FacebookError e)
		{
			Log.i("<<-- FacebookDialog -->>", "onFacebookError()!!!  " + e);
		}
	}
	
	
}
