// Stand-in for Google Play services, which no reachable registry serves: a client whose connect
// always succeeds at once. It keeps in memory what the game sends it (see Games).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	/** Best score per leaderboard id. */
	public final Map<String, Long> bestScores = new HashMap<String, Long>();
	/** Ids of the unlocked achievements. */
	public final Set<String> unlockedAchievements = new LinkedHashSet<String>();

	final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	boolean connected;

	public boolean isConnected()
	{
		return connected;
	}

	public void connect()
	{
		connected = true;
		for (ConnectionCallbacks callback : callbacks)
		{
			callback.onConnected(null);
		}
	}

	public void disconnect()
	{
		connected = false;
	}

	public void reconnect()
	{
		disconnect();
		connect();
	}

	public static class Builder
	{
		final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context)
		{
		}

		public Builder setGravityForPopups(int gravity)
		{
			return this;
		}

		public Builder addApi(Object api)
		{
			return this;
		}

		public Builder addScope(Object scope)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback)
		{
			client.callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return client;
		}
	}
}
