/*
 * Runs the game's single activity: it wires the engine's game loop to four screens (splash, menu,
 * game, help), Google Play Games sign-in, leaderboard and achievements, and AdMob banner and
 * interstitial ads. In onCreate it picks store links and options by market, then builds a Games
 * client only for EMARKET_ANDROID. LoadContent sets up the interstitial and shows the splash
 * screen. loadGameData builds the other screens and calls handleSplashSwitch, which opens the
 * saved game or the menu. Each frame, Update and Draw run the screen for GameMode and fade out the
 * screen for lastGameMode on top of it. High score and sound settings are kept as small XML files
 * in app-private storage.
 */
package com.prilanor.balanceblox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.EAdPosition;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameListener;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.SpriteFont;
import com.prilanor.engine.Texture2D;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class BalanceBloxActivity extends GameActivity implements GameListener , GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks
{
	/**
	 * Ad unit used for the interstitial in LoadContent; the EMARKET_BLACKBERRY branch of onCreate
	 * replaces it. setAd takes its own publisherID parameter, which hides this field.
	 */
	String publisherID = "YOUR_AD_UNIT_ID";
	
	/**
	 * Sent as the platform query value of the first-start news request; onCreate sets it to
	 * "blackberry" for that market.
	 */
	String platform ="android";
	enum EMARKET { EMARKET_AMAZON,EMARKET_TSTORE,EMARKET_ANDROID,EMARKET_APIT,EMARKET_JAPANTAIWAN,EMARKET_MOBIREACH,EMARKET_SAMSUNGAPP,EMARKET_BLACKBERRY};
	/**
	 * Fixed when the class is built; the switch in onCreate reads it once to choose links, sound
	 * channels and whether the buy dialog is created.
	 */
	public EMARKET market = EMARKET.EMARKET_ANDROID;
	
	String MoreGamesLink ="http://www.studio.example/gameslist.php";
	String MarketLink ="market://details?id=com.prilanor.balanceblox";
	String AdFreeMarketLink = "market://details?id=com.prilanor.balancebloxadfree";
	String marketQRCodeImage = "";
	
	public EGMODE GameMode = EGMODE.GMODE_START;
	/**
	 * The screen being left; Draw paints it over the current one with the fade color until the
	 * fade alpha reaches zero.
	 */
	public EGMODE lastGameMode = EGMODE.GMODE_START;
	
	/**
	 * Reset to 0 on every real mode change; Update adds to it only while it is below 10, so it can
	 * end slightly above 10.
	 */
	public float globalScreenTimer =0.0f;
	
	/**
	 * Set only at the end of loadGameData; onPause and onWindowFocusChanged check it before
	 * touching gameLoopScreen.
	 */
	boolean allGameDataLoaded = false;

	CSplashScreen splashScreen;
	CMenuScreen menuScreen;
	CGameLoopScreen gameLoopScreen;
	CHelpScreen helpScreen;
	
	SpriteFont stdFont;
	
	Texture2D backGround;
	
	/**
	 * Used as one fade level: all four channels are always set to the same value, and A is what
	 * Update counts down.
	 */
	Color defaultSceneColorFadeOut;
	
	/**
	 * Counted down by Update; showFullScreenAd sets it to 120, and while it is above zero,
	 * switchGameMode neither shows nor preloads an interstitial.
	 */
	float adTimer = 0.0f;
	
	AdView adViewGoogle;  // google ads
	
	boolean isAdRemoverPurchased =false;
	
	/**
	 * Fade and timer reset only when the mode really changes, but the ad branches run even when
	 * newGameMode equals GameMode. Leaving GMODE_GAME with adTimer at or below zero calls
	 * showFullScreenAd. Whether the ad shows or not, that path ends in handleSplashSwitch, which
	 * sets the mode again (the menu unless switchToGame is set).
	 */
	public void switchGameMode(EGMODE newGameMode)
	{
		if(newGameMode != GameMode )
		{
		  globalScreenTimer =0.0f;
		  // Full alpha makes Draw paint the old screen at full strength. Update then removes
		  // 700*time per frame, so with time in seconds the fade lasts about 255/700 = 0.36 s.
		  defaultSceneColorFadeOut.R =defaultSceneColorFadeOut.G=defaultSceneColorFadeOut.B=defaultSceneColorFadeOut.A=255;
		}
		
        switch(GameMode)
        {
        case GMODE_GAME:
        	if(adTimer <= 0.0f)
        	 showFullScreenAd();
        	 break;
        }
        
        switch(newGameMode)
        {
        // Entering the game starts loading the interstitial, so it can be ready when the player
        // leaves the game.
        case GMODE_GAME:
        	if(adTimer <= 0.0f)
            loadFullScreenAd();
        	resetUpdateTimer();
        	break;
        	
        case GMODE_HOWTOPLAY:
        	helpScreen.makeReady();
        	break;
        }
		
		// lastGameMode must take the old value before GameMode is overwritten, or Draw would fade
		// the wrong screen.
		lastGameMode = GameMode;
		GameMode = newGameMode;
	}
	 
	
    int highScore ;
    int lastScore;
    String highScoreString;
	String lastScoreString;
	
	
	/**
	 * Reads the private file "highscore" as XML and takes the root attributes highScore and
	 * lastScore. An empty attribute keeps the field's current value. Any exception, such as a
	 * missing file on first run, a parse error or a non-numeric value, resets both scores and
	 * their strings to zero.
	 */
	public void loadHighscore()
	{
		try
		{
			FileInputStream fis = openFileInput("highscore");
			
			// A second stream on the same descriptor does the parsing; both streams are closed on
			// success.
			FileInputStream fi = new FileInputStream(fis.getFD());
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();	
			DocumentBuilder builder =factory.newDocumentBuilder();				
			Document dom = builder.parse(fi);
			Element root = dom.getDocumentElement();
			
			String value;
			
			 value = root.getAttribute("highScore");
			 if(value.length() >0)
			 {
			   	highScore = Integer.parseInt(value);
			 }
			 
			 
			 value = root.getAttribute("lastScore");
			 if(value.length() >0)
			 {
			    lastScore = Integer.parseInt(value);
			 }
			 
			 // The strings are kept in step with the ints; saveHighscore writes these strings to
			 // the file.
			 highScoreString = Integer.toString(highScore);
			 lastScoreString = Integer.toString(lastScore);
			 
			 fi.close();
			 fis.close();
		}
		catch(Exception e)
		{
			highScore =0;
			lastScore =0;
			highScoreString = "0";
			lastScoreString = "0";
		}
	}
	
	/**
	 * Submits the score to the leaderboard first (this does nothing unless signed in), then
	 * updates the fields and rewrites the file. Example: highScore 5000, score 3200 gives
	 * highScore 5000, lastScore 3200, and a root element Hscore with those two attributes. If the
	 * write fails, only the stack trace is printed and the in-memory values stay updated.
	 */
	public void saveHighscore()
	{
		sendHighscore(gameLoopScreen.score);
		
		if(gameLoopScreen.score >highScore)
		 highScore =  gameLoopScreen.score;
		
		 lastScore =  gameLoopScreen.score;
		 highScoreString = Integer.toString(highScore);
		 lastScoreString = Integer.toString(lastScore);
		 
		XmlSerializer serializer = Xml.newSerializer();  
		StringWriter writer = new StringWriter(); 
		
		try 
		{
			serializer.setOutput(writer);  
			serializer.startDocument("UTF-8", true);
			
			serializer.startTag("", "Hscore");
			serializer.attribute("", "highScore", highScoreString);
			serializer.attribute("", "lastScore", lastScoreString);
			serializer.endTag("", "Hscore");

			
			serializer.endDocument();
			
			// MODE_PRIVATE replaces any earlier file contents.
			FileOutputStream fos = openFileOutput("highscore",Context.MODE_PRIVATE);
			fos.write(writer.toString().getBytes());
			fos.close();
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * Plays only when both noSound and noMusic are false. prepare is called before each start
	 * because a MediaPlayer that was stopped must be prepared again. The data source comes from
	 * loadGameData; if it is missing, the exception is caught and printed.
	 */
	public void playTitleSong()
	{	
		if(!noSound && !noMusic)
		{
		  try
		  {
		     if(!mediaPlayer.isPlaying())
		     {
		        mediaPlayer.setLooping(true);
		 	    mediaPlayer.prepare();
			    mediaPlayer.start();
		     }
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }
		}
	}
	
	public void stopTitleSong()
	{
		if(mediaPlayer.isPlaying())
		 mediaPlayer.stop();
	}
	

	 /**
	  * Built only when setBuyDialog is true, which happens only in the EMARKET_APIT branch;
	  * showBuyDialog checks for null.
	  */
	 AlertDialog.Builder BuyDialog;
	 String buyDialogMessage;
	 String buyDialogBuy;
	 String buyDialogRate;
	 String buyDialogNo;
	 
	boolean setBuyDialog = false;
	
	 /**
	  * Market settings, native resolution, listener and layout are all set before super.onCreate.
	  * The orientation and texture scale code runs after it, and that is where viewPortWidth and
	  * viewPortHeight are read. Markets with no case below keep the field defaults.
	  */
	 public void onCreate(Bundle savedInstanceState)
	 {
		 setScaleToWidth(true);
    	
		 switch(market)
	     {
	        case EMARKET_AMAZON:
	            MoreGamesLink ="amzn://apps/android?p=com.prilanor.tapblox&showAll=1";
	            MarketLink = "amzn://apps/android?p=com.prilanor.balancebloxadfree";
	            MarketLink = "amzn://apps/android?p=com.prilanor.balanceblox";
	            setBuyDialog = false;
	            break;
	            
	        case EMARKET_ANDROID:
				MoreGamesLink ="market://search?q=pub:SampleStudio";
				marketQRCodeImage = "sharegfx/highscoreBannerQRGooglePlay.jpg";
				setBuyDialog = false;
				showLicenseScreenOnStart =true;
				break;
				
	        case EMARKET_APIT:
	        	AdFreeMarketLink = "appcenter://package/com.prilanor.balancebloxadfree";
	        	MarketLink = "appcenter://package/com.prilanor.balanceblox";
	        	setBuyDialog = true;
	        	break;
	        	
	        case EMARKET_MOBIREACH:
	        	MoreGamesLink ="superstore://search?q=pub:127538";  
	        	break;
	           
	        case EMARKET_BLACKBERRY:
	        	publisherID = "YOUR_BLACKBERRY_AD_UNIT_ID";
	        	soundChannels =8;
	        	MoreGamesLink = "http://appworld.blackberry.com/webstore/vendor/87726";
	        	platform ="blackberry";
	        	setBuyDialog =false;
	        	break;
	     }
		
		
		 setNativeResolution(1024.0f,768.0f);
		 
	     defaultSceneColorFadeOut = new Color(Color.White);
	     setGameListener(this);
         setContentView(R.layout.main);
         
        super.onCreate(savedInstanceState);
      
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)  // landscape reverse begin with android 2.3
  	    {
  	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
  	    } 
       
         // half  texture res on low end devices
         if(MathHelper.Max(viewPortHeight, viewPortWidth)<=512.0f)
         {
 		   textureScaleFactor =0.5f;
 		 }
         
         // For other markets mGamesClient stays null and signedIn stays false, because only this
         // client's onConnected sets it true. Every Games call checks one of these first.
         if(market == EMARKET.EMARKET_ANDROID)
 		{
	        int  result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	
	        if (result == ConnectionResult.SUCCESS) 
	        {
	        	mGamesClient = new GoogleApiClient.Builder(this)
	        	.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
	            .addApi(Games.API)
	            .addScope(Games.SCOPE_GAMES)
	            .addConnectionCallbacks(this)
	            .addOnConnectionFailedListener(this)
	            .build();
	        } 
	        
	        if(mGamesClient !=null)
	        {
	        	signedIn = mGamesClient.isConnected();
	        }
 		}
     }
	 
	 /**
	  * The client connects on each start and disconnects on each stop. Connection results arrive
	  * in onConnected or onConnectionFailed.
	  */
	 @Override public void onStart() {
			super.onStart();
			if (mGamesClient != null) {
				mGamesClient.connect();
			}
	}
	
	public void onStop() {
			super.onStop();
			if (mGamesClient != null) {
				mGamesClient.disconnect();
			}
	}		 
		
	/**
	 * The ad objects and the first-start check run later on the UI thread. The splash screen loads
	 * on the calling thread right away, and the mode moves from GMODE_START to GMODE_SPLASHSCREEN.
	 * Because that move does not leave GMODE_GAME, no ad is shown.
	 */
	@Override
	public void LoadContent(ContentManager Content)
	{
		
		// The ad objects are created on the UI thread.
		runOnUiThread(new Runnable() 
		{
			  public void run()
		      {
				  // Shared with loadFullScreenAd. That method skips loading until this runnable
				  // has created interstitial.
				  adRequest = new AdRequest.Builder().build();
		
						interstitial = new InterstitialAd(BalanceBloxActivity.this);
						interstitial.setAdUnitId(publisherID);
						
						interstitial.setAdListener(new AdListener() {
						    @Override
						    public void onAdLoaded() 
						    {
						    	 interstitialLoaded =true;
						    }
						    
						    @Override
						    public void onAdClosed() 
						    {
						    	// Closing an interstitial goes on to the next screen through
						    	// handleSplashSwitch, just as the no-ad path in showFullScreenAd
						    	// does.
						    	handleSplashSwitch();
						    }
						});
							
						// on the first start with a network connection, notify the news service and sign in
						try
						{
						   ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						   NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						   NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
							 
						   boolean wifiConnected =  false;
						   boolean mobileConnected = false;		
							
						   if (null != wifi)
						   {
							   wifiConnected =  wifi.isConnected();			    
						   }
							
						   if (null != mobile)
						   {
							   mobileConnected =  mobile.isConnected();			    
						   }
							
						   if    ( wifiConnected   || mobileConnected )
						   {
						     
							 // Only the first byte is read. A missing file leaves 0, and an empty
							 // file gives -1. Any value other than 1 counts as a first start.
							 int firstStart =0;
							 try	
							 {
						 	    FileInputStream fis = openFileInput("firstStart");
							    firstStart = fis.read();
							    fis.close();
							 }
							 catch(Exception e)
							 {
							 }
						      
							 if(firstStart != 1)
							 {
								 
							   try	
							   {	
							      // The flag is written before the request thread starts, so a
							      // failed request is not tried again on a later start. If the
							      // write throws, the thread is skipped but signIn still runs.
							      FileOutputStream fos = openFileOutput("firstStart",Context.MODE_PRIVATE);
								  fos.write(1);
								  fos.close();
								  
							      // The request runs on its own thread because Android forbids
							      // network calls on the main thread; its response and errors are
							      // ignored.
							      new Thread(new Runnable() 
							      {
									public void run()
									{
										try
										{
										 
											 String packageName =getClass().getPackage().getName();
											 String request = "http://www.studio.example/client/news.php?platform="+platform+"&game="+packageName+"&language="+language+"&clientNewsId="+0;
											 HttpGet newsRequest = new HttpGet(request);
											
											 HttpClient newsClient = new DefaultHttpClient();
											 newsClient.execute(newsRequest);
										}
										catch(Exception e)
										{
			   
			     
										}
									}
								  }).start();
							    }
							    catch(Exception e)
							   	{
							    }
							    
							    // Sign-in with the resolution prompt is started only on a first
							    // start with a network connection; other starts rely on the
							    // connect in onStart.
							    signIn();
							 }
						   }
					  
						}
					    catch(Exception e)
						{
					    }
		       }
		});

		splashScreen = new CSplashScreen(this);
		
		// load splash screen images
		splashScreen.LoadContent(Content);
		
		switchGameMode(EGMODE.GMODE_SPLASHSCREEN);
	}
	
	
	  /**
	   * RC_RESOLVE comes back from startResolutionForResult in onConnectionFailed. After the user
	   * resolves the problem successfully, the client connects again unless it is already
	   * connected.
	   */
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) 
	  {
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        if (requestCode == RC_RESOLVE) 
	        {
	            if (resultCode == RESULT_OK)
	            {
	                if (mGamesClient != null && !mGamesClient.isConnected())
	                {
	                    mGamesClient.connect();
	                }
	            }
	        }
	  }
	  
	  /**
	   * True only between a signIn call and the next connection failure. This keeps the automatic
	   * connect from onStart from opening the resolution UI.
	   */
	  boolean userSignIn = false;

	    
		public void onConnectionFailed(ConnectionResult result) 
		{
			signedIn =false;
			
		    if(userSignIn)
		    {
		      if (result.hasResolution()) 
		      {
		        try 
		        {
		          // let the user resolve the sign-in problem
		          result.startResolutionForResult(this, RC_RESOLVE); 
		        } 
		        catch (IntentSender.SendIntentException e) 
		        {
		          e.printStackTrace();
		        }
		      } 
		      
		        // Cleared whether or not a resolution was started, so one signIn call leads to at
		        // most one resolution attempt.
		        userSignIn =false;
		    }
		 }
	
	    /**
	     * The game state is saved on every pause once data is loaded. During a game the score is
	     * also saved and the game is flagged as paused for when the player returns.
	     */
	    protected void onPause() 
	    {
	        super.onPause();
	      
	        if(allGameDataLoaded)
	        {
	           gameLoopScreen.saveGameState();
	        
	           if(GameMode == EGMODE.GMODE_GAME)
	           {
	            saveHighscore();
	            gameLoopScreen.showPause = true;
	           }
	        }
	    }
	    
	    protected void onResume() 
	    {
	        super.onResume();
	    }
	    
	    /**
	     * Losing focus stops music and pauses the game; getting focus back resumes music but
	     * leaves the pause flag set.
	     */
	    public void onWindowFocusChanged(boolean hasFocus) 
        {
	       super.onWindowFocusChanged( hasFocus);
	       
	       if(hasFocus)
	       {
	    	  if(allGameDataLoaded)
	          {
	    		  playMusic();
	          }
	      }
	      else
	      {
	    	if(allGameDataLoaded)
	    	{  
		      stopMusic();
		      gameLoopScreen.showPause = true;
	    	}
          }
	    }
	    
	    public void showBuyDialog()
	    {
	    	  if(BuyDialog != null)
	    		 BuyDialog.show();
	    }
	    
	    /**
	     * German text is chosen when the locale's ISO3 language is "deu", English otherwise. Each
	     * of the three buttons writes byte 1 to the private file "buyDialog". Buy opens
	     * AdFreeMarketLink, Rate opens MarketLink, and No only writes the flag.
	     */
	    public void createBuyDialog()
	    {
	    	
	    	 if(locale.getISO3Language().equals("deu"))
		     {
		    	buyDialogMessage = "Wenn Du Balance Blox magst, bitte unterstütze uns, mit einer Bewertung oder dem Kauf der Werbefreien Version";
		 	    buyDialogBuy = "zur Vollversion";
		 	    buyDialogRate = "zur Bewertung";
		 	    buyDialogNo  = "Nein Danke";
		     }
		     else
		     {
			      buyDialogMessage = "If you like Balance Blox, please support us. Please rate this game or buy Ad-Free Version";
			 	  buyDialogBuy = "Buy Fullversion";
			 	  buyDialogRate="Rate" ;
			 	  buyDialogNo = "No Thanks";
		     }
	    	
	    	BuyDialog = new AlertDialog.Builder(this);

			BuyDialog.setMessage(buyDialogMessage) ;

			BuyDialog.setPositiveButton(buyDialogBuy, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					// store that the user answered the dialog
					try
 		 		    {
 		 		       FileOutputStream fos = openFileOutput("buyDialog",Context.MODE_PRIVATE);
 		 		       fos.write(1);
 		 		       fos.close();
 		 		    }
 		 		    catch(Exception e)
 		 		    {
 		 		    }
					
					 Intent viewIntent =
						     new Intent(Intent.ACTION_VIEW,
						                Uri.parse(AdFreeMarketLink));
	
				     startActivity(viewIntent);
				}
			});
			
			BuyDialog.setNeutralButton(buyDialogRate, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					// store that the user choose to rate the game
					try
 		 		    {
 		 		       FileOutputStream fos = openFileOutput("buyDialog",Context.MODE_PRIVATE);
 		 		       fos.write(1);
 		 		       fos.close();
 		 		    }
 		 		    catch(Exception e)
 		 		    {
 		 		    }
					
					 Intent viewIntent =
						     new Intent(Intent.ACTION_VIEW,
						                Uri.parse(MarketLink));
	
				     startActivity(viewIntent);
				}
			});

			BuyDialog.setNegativeButton(buyDialogNo, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					// store that the user answered the dialog
					try
 		 		    {
 		 		       FileOutputStream fos = openFileOutput("buyDialog",Context.MODE_PRIVATE);
 		 		       fos.write(1);
 		 		       fos.close();
 		 		    }
 		 		    catch(Exception e)
 		 		    {
 		 		    }
				}
			});
			  
	    }
	    
	    /**
	     * Called by Update on the frame the fade alpha reaches zero; only the help screen needs
	     * cleanup when it disappears.
	     */
	    public void onPreviouseScreenDisappeared()
	    {
	        switch(lastGameMode)
	        {
	           case GMODE_HOWTOPLAY:
		         helpScreen.goSleep();
	        	 break;
	        }
	    }

	    /**
	     * Order each frame: count down adTimer, advance globalScreenTimer, step the fade, then
	     * update only the current screen. The fading old screen is drawn but never updated.
	     */
	    @Override
	    public void Update(float time)
	    {
	        if(adTimer >0.0f)
	        	adTimer -= time;

	        // Example: time 0.016 removes 11.2 alpha per frame, so a fade from 255 takes 23 frames
	        // (22 steps reach 8.6, the 23rd goes below zero).
	        final double fadetime = 700.0f*time;
	        
	        if(globalScreenTimer<10.0f)
         	  globalScreenTimer+=time;
	        
	        double alphaout =defaultSceneColorFadeOut.A;
		 	   
		 	 	 // Once A is 0 this block is skipped, so onPreviouseScreenDisappeared runs once
		 	 	 // per fade, on the crossing frame.
		 	 	 if(alphaout>0.0f)
				 {
		 		   alphaout-= fadetime;
				   if(alphaout <=0.0)
				   {
					   onPreviouseScreenDisappeared();
				   }
					   
					   if(alphaout >=255.0)
					   defaultSceneColorFadeOut.R =defaultSceneColorFadeOut.G=defaultSceneColorFadeOut.B=defaultSceneColorFadeOut.A=255;
			   		   else
			   		   {
			   			// The result is clamped at 0, and any fraction is dropped by the int cast.
			   			if(alphaout <= 0.0)
			   			 defaultSceneColorFadeOut.R =defaultSceneColorFadeOut.G=defaultSceneColorFadeOut.B=defaultSceneColorFadeOut.A=0;
				   		else
					     defaultSceneColorFadeOut.R =defaultSceneColorFadeOut.G=defaultSceneColorFadeOut.B=defaultSceneColorFadeOut.A=(int)alphaout;
			   		  }
                 }
	        
	        switch(GameMode)
	        {
	         case GMODE_GAME:
	        	 gameLoopScreen.update(time);
	        	 break;
	         case GMODE_MENU:
	        	 menuScreen.update(time);
	        	 break;
	         case GMODE_HOWTOPLAY:
	        	 helpScreen.update(time);
	        	 break;
	       
	         case GMODE_SPLASHSCREEN:
	        	 splashScreen.update(time);
	        	 break;
	        }
		    
	        
	    }
	    
	    /**
	     * The current screen is drawn in plain white, then the previous screen is drawn over it
	     * with the fade color, so the old screen fades away on top. When lastGameMode is
	     * GMODE_START, no case matches and only the current screen is drawn.
	     */
	    @Override
	    public void Draw()
	    {
	    	
	      switch(GameMode)
	      {
	        case GMODE_GAME:
	        	gameLoopScreen.draw(Color.White);
				break;
						
	      case GMODE_MENU:
			 
	    	menuScreen.draw(Color.White);
		    break;
		   
		  case GMODE_HOWTOPLAY:
			
		  	helpScreen.draw(Color.White);
			break;
			
		 case GMODE_SPLASHSCREEN:
		      splashScreen.draw(Color.White);
		     break;
	       }
	     
	      if(defaultSceneColorFadeOut.A>0)
	      {
	        switch(lastGameMode)
		      {
		        case GMODE_GAME:
		        	gameLoopScreen.draw(defaultSceneColorFadeOut);
					break;
							
		      case GMODE_MENU:
				 
		    	  menuScreen.draw(defaultSceneColorFadeOut);
			    break;
			   
			  case GMODE_HOWTOPLAY:
				
				helpScreen.draw(defaultSceneColorFadeOut);
				break;
				
			 case GMODE_SPLASHSCREEN:
			      splashScreen.draw(defaultSceneColorFadeOut);
			     break;
		       }
	      }
	      
	    }
	    
	    
		/**
		 * Reads the private file "ConfigData" and sets noSound and noMusic. Boolean.parseBoolean
		 * gives true only for "true" in any letter case. Any exception leaves both flags as they
		 * were.
		 */
		public void loadConfig()
		{
			
			try
			{
				FileInputStream fis = openFileInput("ConfigData");
				
				FileInputStream fi = new FileInputStream(fis.getFD());
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();	
				DocumentBuilder builder =factory.newDocumentBuilder();				
				Document dom = builder.parse(fi);
				Element root = dom.getDocumentElement();
				
				String value;
				
				 value = root.getAttribute("noSound");
				 if(value != null)
				 {
					 noSound = Boolean.parseBoolean(value);
				 }
				 
				 value = root.getAttribute("noMusic");
				 if(value != null)
				 {
					 noMusic = Boolean.parseBoolean(value);
				 }
				 
				 
				 fi.close();
				 fis.close();
			}
			catch(Exception e)
			{
			}
		}
		
		/**
		 * Writes both flags as root attributes of a ConfigData element, replacing the file;
		 * failures are ignored.
		 */
		public void saveConfig()
		{
			XmlSerializer serializer = Xml.newSerializer();  
			StringWriter writer = new StringWriter(); 
			
			try 
			{
				serializer.setOutput(writer);  
				serializer.startDocument("UTF-8", true);
				
				serializer.startTag("", "ConfigData");
				serializer.attribute("", "noSound", Boolean.toString(noSound));
				serializer.attribute("", "noMusic", Boolean.toString(noMusic));
				serializer.endTag("", "ConfigData");
				
				serializer.endDocument();
				
				FileOutputStream fos = openFileOutput("ConfigData",Context.MODE_PRIVATE);
				fos.write(writer.toString().getBytes());
				fos.close();
				
			} 
			catch (Exception e) 
			{
			} 
		}
		
	    
	    /**
	     * The order matters. Config loads before playTitleSong so the sound flags apply. The music
	     * source is set before playback. All screens exist before loadGameState decides
	     * switchToGame. allGameDataLoaded is set before handleSplashSwitch picks the saved game or
	     * the menu.
	     */
	    public void loadGameData()
		{
			 
		    stdFont = SpriteFont.loadSpriteFont(this,Content, "fonts/RubberStamp_font");
			 
		    backGround = Content.LoadTexture2D("gfx/background");
		  
		    loadConfig	();
		    loadHighscore();
		   
			 try
		     {
				  AssetFileDescriptor descriptor = getAssets().openFd("0.mp3");
				  FileDescriptor fd =  descriptor.getFileDescriptor();
				  // The asset is a region inside the app package, so the player is given the
				  // region's offset and length, not just the descriptor.
				  mediaPlayer.setDataSource(fd,descriptor.getStartOffset(),descriptor.getLength());
				  descriptor.close();
		     }
		     catch(Exception e)
		     {
		    	e.printStackTrace();
		     }
		  
			 playTitleSong();
			 
			 menuScreen = new CMenuScreen(this);
			 menuScreen.LoadContent(Content);
			 
			 gameLoopScreen =new CGameLoopScreen(this);
			 gameLoopScreen.LoadContent(Content);
			  
			  helpScreen = new CHelpScreen(this);
			  helpScreen.LoadContent(Content);
			  
			  // Only the EMARKET_APIT branch sets setBuyDialog, so only that market gets a dialog.
			  if(setBuyDialog)
			   createBuyDialog();
			    
			   switchToGame = gameLoopScreen.loadGameState();
			   
			   allGameDataLoaded =true;
			   
			   handleSplashSwitch();
		}
	    
	    /**
	     * Runs on the UI thread and marks the attempt as user-started, so a failure can show the
	     * resolution UI. A connected client is reconnected and a disconnected one is connected.
	     */
	    public void signIn()
	    {
		     runOnUiThread(new Runnable() 
		      {
		    	 public void run()
		         {
		   		  if (mGamesClient != null) 
					{
		   			 userSignIn = true;
		   			 
		   			 if(mGamesClient.isConnected())
		   			 {
		   			    mGamesClient.reconnect(); 
		   			 }
		   			 else
		   			 {
		   				 mGamesClient.connect(); 
		   			 }
		   			 
					}
		         }
		     });
	    }
	    
	    /**
	     * Set by onConnected and cleared by onConnectionFailed and onConnectionSuspended; every
	     * leaderboard and achievement call checks it.
	     */
	    boolean signedIn =false;

	    /**
	     * Opens the leaderboard only when the client exists and is signed in; the request runs on
	     * the UI thread.
	     */
	    public void showHigscore()
	    {
		     runOnUiThread(new Runnable() 
		     {
		    	 public void run()
		         {
		   		 if (mGamesClient != null && signedIn) 
		   		 {
						startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGamesClient,
								getString(R.string.leaderboard)), RC_UNUSED);
				 }
		         }
		     });
	    }
	    
	    GoogleApiClient mGamesClient =null;
	    /**
	     * onActivityResult handles only RC_RESOLVE; results sent with RC_UNUSED are ignored.
	     */
	    final static int RC_RESOLVE = 9001; final static int RC_UNUSED = 5001;
		/**
		 * These flags live only in memory. A new process starts with all of them false, so an
		 * unlock can be sent again in a later session.
		 */
		boolean achievmentBronze = false;
		boolean achievmentSilver = false;
		boolean achievmentGold = false;
		boolean achievmentPlatinium = false;
		boolean achievmentBalanceMaster = false;
	
		@Override
		public void onConnected(Bundle connectionHint) 
		{
			signedIn =true;
		}


		/**
		 * Each threshold is checked on its own, so one call can unlock several tiers. Example:
		 * score 9000 unlocks bronze (2000) and silver (8000) but not gold (15000) or platinum
		 * (45000). When not signed in, nothing is sent and the flags stay false, so a later call
		 * tries again.
		 */
		public void setAchievmentByScore(int score)
		{

			if(signedIn)
			{
				if(score >= 2000 && !achievmentBronze)
				{
					Games.Achievements.unlock(mGamesClient,getString(R.string.achievement_bronze));
					achievmentBronze = true;
				}
				
				if(score >= 8000 && !achievmentSilver)
				{
					Games.Achievements.unlock(mGamesClient,getString(R.string.achievement_silver));
					achievmentSilver = true;
				}
				
				if(score >= 15000 && !achievmentGold)
				{
					 Games.Achievements.unlock(mGamesClient,getString(R.string.achievement_gold));
					 achievmentGold = true;
				}
				
				if(score >= 45000 && !achievmentPlatinium)
				{
					Games.Achievements.unlock(mGamesClient,getString(R.string.achievement_platinum));
					achievmentPlatinium = true;
				}
			}
		}		
		

		/**
		 * Unlocks at most once per process, and only while signed in.
		 */
		public void setBalanceMasterAchievment()
		{
			
			if(signedIn && !achievmentBalanceMaster)
			{
				Games.Achievements.unlock(mGamesClient,getString(R.string.achievement_balancemaster));
				achievmentBalanceMaster = true;
			}
		}
		
		/**
		 * Sends any score, not only a new best; saveHighscore calls this on each save.
		 */
		public void sendHighscore(int score)
		{
			if (mGamesClient != null && signedIn) 
			{
			  Games.Leaderboards.submitScore(mGamesClient,getString(R.string.leaderboard), score);
			}
		}
		
		/**
		 * Unlike showHigscore, this starts the activity on the calling thread.
		 */
		public void showAchievements() 
		{
			if (mGamesClient != null && signedIn) 
			{
				startActivityForResult(Games.Achievements.getAchievementsIntent(mGamesClient), RC_UNUSED);
			}
		}
	
	
	public void surfaceChanged()
	{
	}
	
	public void newSufaceCreated()
	{
	}
	
   
   /**
    * Picks the banner size. bannerType 1 is a smart banner and 2 is a medium rectangle. Otherwise
    * it takes the largest of leaderboard, full banner or banner whose dp width times density fits
    * viewPortWidth. The landscape and portrait branches choose the same way. Example: density 2
    * and viewport width 1280 gives leaderboard 728*2=1456, which is too wide, and full banner
    * 468*2=936, which fits, so FULL_BANNER is used.
    */
   public  void setAd(String publisherID,EAdPosition position,boolean landscape,int bannerType)
   { 
    
	    setContentView(R.layout.main);
	    final float density = getResources().getDisplayMetrics().density;
		
	    adPosition = position;
	      
	    
	    if(bannerType==1)
	    {
	    	    adViewGoogle = new AdView(this);
				adViewGoogle.setAdSize(AdSize.SMART_BANNER);
				adViewGoogle.setAdUnitId(publisherID);
	    }
	    else
	    if(bannerType==2)
	    {
	    	    adViewGoogle = new AdView(this);
				adViewGoogle.setAdSize(AdSize.MEDIUM_RECTANGLE);
				
				adViewGoogle.setAdUnitId(publisherID);
	    }
	    else
	    if(landscape)
	    {
	    	if(viewPortWidth >= (AdSize.LEADERBOARD.getWidth())*density)
	    	 {
	    		adViewGoogle = new AdView(this);
					adViewGoogle.setAdSize(AdSize.LEADERBOARD);
					adViewGoogle.setAdUnitId(publisherID);
	        }
	    	else
	    		if(viewPortWidth >= (AdSize.FULL_BANNER.getWidth())*density)
		    	 {
		    		adViewGoogle = new AdView(this);
						adViewGoogle.setAdSize(AdSize.FULL_BANNER);
						adViewGoogle.setAdUnitId(publisherID);
		        }
			    	else
			    	{
			    	    adViewGoogle = new AdView(this);
						adViewGoogle.setAdSize(AdSize.BANNER);
						adViewGoogle.setAdUnitId(publisherID);
			    	}
	    }
	    else
	    {
	    	if(viewPortWidth >= (AdSize.LEADERBOARD.getWidth())*density)
	    	 {
	    		adViewGoogle = new AdView(this);
					adViewGoogle.setAdSize(AdSize.LEADERBOARD);
					adViewGoogle.setAdUnitId(publisherID);
	        }
	    	else
	    		if(viewPortWidth >= (AdSize.FULL_BANNER.getWidth())*density)
		    	 {
		    		adViewGoogle = new AdView(this);
					adViewGoogle.setAdSize(AdSize.FULL_BANNER);
					adViewGoogle.setAdUnitId(publisherID);
		        }
			    	else
			    	{
			    	    adViewGoogle = new AdView(this);
						adViewGoogle.setAdSize(AdSize.BANNER);
						adViewGoogle.setAdUnitId(publisherID);
			    	}
	    }
	    
	   
	    
	    adViewGoogle.setAdListener(new AdListener() 
	    {
            @Override
            public void onAdLoaded() 
            {
                 // Updates adIsThere only when adMView refers to this same view.
                 if(adMView == adViewGoogle)
				 {
                      adIsThere =true;
        	          rl.requestLayout();
				 }
            }
            
            @Override
            public void onAdFailedToLoad(int errorCode) 
            {
              if(adMView == adViewGoogle)
              {
            	  // Every error code, the two named ones included, falls through to default and
            	  // clears adIsThere.
            	  switch (errorCode) 
            	  {
				    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				    case AdRequest.ERROR_CODE_INVALID_REQUEST:
				    default:
				    	adIsThere =false;
				 }
             
               }
            }
            
            @Override
            public void onAdOpened() 
            {
            	
            }
            
            @Override
            public void onAdClosed() 
            {
            	
            }
            
            @Override
            public void onAdLeftApplication() 
            {
            	
            }
       });
	    
	  
	    
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	            
		// A position with no case here adds no rule.
		switch (position) 
	      {
	            case TOP_LEFT:
	            	lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            	lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	                break;
	            case TOP_CENTER:
	            	lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            	lay.addRule(RelativeLayout.CENTER_HORIZONTAL);
	                break;
	            case TOP_RIGHT:
	            	lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            	lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	                break;
	            case BOTTOM_LEFT:
	            	lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	                break;
	            case BOTTOM_CENTER:
	            	lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lay.addRule(RelativeLayout.CENTER_HORIZONTAL);
	                break;
	            case BOTTOM_RIGHT:
	            	lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            	lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	                break;
	      }
		
		rl.addView(adViewGoogle,lay);
		
		setContentView(rl);
   }
   
   /**
    * Set from loadGameState in loadGameData, and used once by the next handleSplashSwitch.
    */
   boolean switchToGame =false;
 
   /**
    * Called after loading, after an interstitial closes, and when no interstitial is ready. A
    * pending saved game is opened once, paused, and the flag is cleared; every later call goes to
    * the menu. Going from splash to game does not leave GMODE_GAME, so no ad is shown on that
    * switch.
    */
   public void handleSplashSwitch()
   {
	   if(switchToGame)
	   {
         switchToGame = false;
         switchGameMode(EGMODE.GMODE_GAME);
         
         gameLoopScreen.showPause = true;
 		 gameLoopScreen.addScore(0);
	   }
       else
 	   {
         switchGameMode(EGMODE.GMODE_MENU);
	     // Only the menu path resets the update timer here; on the game path, switchGameMode
	     // resets it when entering GMODE_GAME.
	     resetUpdateTimer();
 	   }
   }
   
   InterstitialAd interstitial = null;
   AdRequest adRequest;
   
	public void showFullScreenAd()
	{
	    runOnUiThread(new Runnable() 
	    {
           public void run()
           {
        	   // When no ad is loaded the player is not held up: handleSplashSwitch moves on at
        	   // once. When an ad is shown, its onAdClosed listener does that step instead.
        	   if(interstitial != null && interstitial.isLoaded())
					{
        		     interstitialLoaded = false;
						
					 interstitial.show();
					 // Blocks the next show and preload until Update has subtracted 120 of its
					 // time units.
					 adTimer =120.0f;
				    }
				    else
				    {
				       handleSplashSwitch();
				    }
           }
	    }); 
	}
	   
	
	/**
	 * Does nothing until LoadContent's UI runnable has created interstitial; the loadAd call
	 * itself runs on the UI thread.
	 */
	public void loadFullScreenAd()
	{
		
		if(interstitial != null)
		         runOnUiThread(new Runnable() 
				    {
		                   public void run()
		                   {
		                	     if(interstitial != null)
								  interstitial.loadAd(adRequest);
		                   }
				    }); 

	}


	boolean interstitialLoaded = false;


    /**
     * A suspended connection counts as signed out until onConnected fires again.
     */
    @Override
	public void onConnectionSuspended(int arg0) 
    {
    	signedIn = false;
	}
}
