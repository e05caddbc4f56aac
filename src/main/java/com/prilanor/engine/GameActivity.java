package com.prilanor.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Locale;
import java.util.Random;

/**
 * The game's activity. Its loop runs on its own thread from onResume to onPause: the listener's
 * LoadContent on the first frame, then, whenever at least a frame's time has passed on
 * SystemClock.uptimeMillis(), the input is stepped, Update gets the seconds since the last frame
 * and Draw paints through spriteBatch into a frame of the native resolution, which the game's view
 * shows scaled to the screen.
 */
public class GameActivity extends Activity
{
	static final long FRAME_MILLIS = 16;

	public static SpriteBatch spriteBatch;
	public ContentManager Content;
	public GameListener listener;

	public int viewPortWidth, viewPortHeight;
	public float textureScaleFactor = 1.0f;
	public int soundChannels = 4;
	public boolean showLicenseScreenOnStart = false;
	public String language;
	public Locale locale;

	public MediaPlayer mediaPlayer;
	public boolean noSound = false;
	public boolean noMusic = false;

	public TouchState currentToucheState = new TouchState();
	public TouchState previousToucheState = new TouchState();
	public boolean currentBack, previouseBack;

	public EAdPosition adPosition;
	public boolean adIsThere;
	public RelativeLayout rl;
	public View adMView;

	float nativeWidth = 1024.0f, nativeHeight = 768.0f;
	boolean scaleToWidth;
	Random random = new Random();

	Bitmap frame;
	GameView gameView;
	Thread gameThread;
	volatile boolean running;
	boolean contentLoaded;
	volatile long lastUpdateTime;

	// What the view's events left for the next frame. A press is kept for one frame even when it
	// was let go before, so that a quick tap is seen.
	boolean touchDown, touchPressed, backDown, backPressed;
	Vector2 touchPos = new Vector2();
	Vector2 currentTouchPos = new Vector2();

	public void setGameListener(GameListener gameListener)
	{
		listener = gameListener;
	}

	public void setScaleToWidth(boolean scale)
	{
		scaleToWidth = scale;
	}

	public void setNativeResolution(float width, float height)
	{
		nativeWidth = width;
		nativeHeight = height;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		viewPortWidth = metrics.widthPixels;
		viewPortHeight = metrics.heightPixels;
		locale = Locale.getDefault();
		language = locale.getLanguage();
		mediaPlayer = new MediaPlayer();
		Content = new ContentManager(this);
		frame = Bitmap.createBitmap((int) nativeWidth, (int) nativeHeight, Bitmap.Config.ARGB_8888);
		spriteBatch = new SpriteBatch(new Canvas(frame));
		gameView = new GameView(this);
		rl = new RelativeLayout(this);
		rl.addView(gameView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(rl);
		gameView.requestFocus();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		running = true;
		resetUpdateTimer();
		gameThread = new Thread(new Runnable()
		{
			public void run()
			{
				gameLoop();
			}
		}, "game loop");
		gameThread.start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		running = false;
		try
		{
			gameThread.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	void gameLoop()
	{
		if (!contentLoaded)
		{
			contentLoaded = true;
			listener.LoadContent(Content);
		}
		while (running)
		{
			final long now = SystemClock.uptimeMillis();
			if (now - lastUpdateTime < FRAME_MILLIS)
			{
				try
				{
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{
					return;
				}
				continue;
			}
			synchronized (frame)
			{
				final float time = (now - lastUpdateTime) / 1000.0f;
				lastUpdateTime = now;
				stepInput();
				listener.Update(time);
				frame.eraseColor(android.graphics.Color.BLACK);
				listener.Draw();
			}
			gameView.postInvalidate();
		}
	}

	/**
	 * The next frame's time counts from now.
	 */
	public void resetUpdateTimer()
	{
		lastUpdateTime = SystemClock.uptimeMillis();
	}

	synchronized void stepInput()
	{
		previousToucheState.touched = currentToucheState.touched;
		currentToucheState.touched = touchDown || touchPressed;
		touchPressed = false;
		currentTouchPos.X = touchPos.X;
		currentTouchPos.Y = touchPos.Y;
		previouseBack = currentBack;
		currentBack = backDown || backPressed;
		backPressed = false;
	}

	synchronized void touch(boolean down, float x, float y)
	{
		touchDown = down;
		touchPressed |= down;
		touchPos.X = x / scaleX();
		touchPos.Y = y / scaleY();
	}

	synchronized void back(boolean down)
	{
		backDown = down;
		backPressed |= down;
	}

	float scaleX()
	{
		return viewPortWidth / nativeWidth;
	}

	float scaleY()
	{
		return scaleToWidth ? scaleX() : viewPortHeight / nativeHeight;
	}

	/**
	 * The last touch's position in native coordinates, kept after it is let go.
	 */
	public Vector2 getCurrentTouchPos()
	{
		return currentTouchPos;
	}

	/**
	 * A number from 0 to max - 1.
	 */
	public int randomNext(int max)
	{
		return random.nextInt(max);
	}

	/**
	 * A number from min to max - 1; min when max is not above it.
	 */
	public int randomNext(int min, int max)
	{
		return max > min ? min + random.nextInt(max - min) : min;
	}

	public void playMusic()
	{
		if (!noSound && !noMusic && !mediaPlayer.isPlaying())
		{
			try
			{
				mediaPlayer.start();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void stopMusic()
	{
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
		}
	}

	public void Exit()
	{
		finish();
	}

	/**
	 * Shows the frame scaled to the screen and hands touches and the back key to the loop.
	 */
	class GameView extends View
	{
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		RectF screen = new RectF();

		GameView(Context context)
		{
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			screen.set(0, 0, nativeWidth * scaleX(), nativeHeight * scaleY());
			synchronized (frame)
			{
				canvas.drawBitmap(frame, null, screen, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			final int action = event.getActionMasked();
			touch(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL, event.getX(), event.getY());
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				back(true);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				back(false);
				return true;
			}
			return super.onKeyUp(keyCode, event);
		}
	}
}
