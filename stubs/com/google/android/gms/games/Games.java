// Stand-in for Google Play Games, which no reachable registry serves: scores and achievements are
// kept in the client's memory, and the screens' intents carry what is kept.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public class Games
{
	public static final Object API = new Object();
	public static final Object SCOPE_GAMES = new Object();

	public static class Leaderboards
	{
		/**
		 * Keeps only the best score per leaderboard in the client's memory, whereas the Play Games
		 * library sends the score to its servers.
		 */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
		{
			final Long best = client.bestScores.get(leaderboardId);
			if (best == null || score > best)
			{
				client.bestScores.put(leaderboardId, score);
			}
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
		{
			final Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD");
			intent.putExtra("leaderboardId", leaderboardId);
			intent.putExtra("bestScore", client.bestScores.get(leaderboardId));
			return intent;
		}
	}

	public static class Achievements
	{
		public static void unlock(GoogleApiClient client, String id)
		{
			client.unlockedAchievements.add(id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			final Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
			intent.putStringArrayListExtra("unlocked", new ArrayList<String>(client.unlockedAchievements));
			return intent;
		}
	}
}
