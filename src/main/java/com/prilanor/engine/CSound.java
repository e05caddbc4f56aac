package com.prilanor.engine;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * A short sound effect, assets/name.wav, in a SoundPool of the game's soundChannels streams.
 */
public class CSound
{
	GameActivity game;
	SoundPool soundPool;
	int soundId;

	public CSound(GameActivity game, String name)
	{
		this.game = game;
		soundPool = new SoundPool(game.soundChannels, AudioManager.STREAM_MUSIC, 0);
		try (AssetFileDescriptor descriptor = game.getAssets().openFd(name + ".wav"))
		{
			soundId = soundPool.load(descriptor, 1);
		}
		catch (IOException e)
		{
			throw new RuntimeException("missing sound " + name, e);
		}
	}

	/**
	 * Plays the sound once, unless the game has sound turned off.
	 */
	public void play()
	{
		if (!game.noSound)
		{
			soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
}
