// Stand-in for the Fyber SDK: not the real SDK, only the members this app calls.
package com.fyber;

import android.app.Activity;

public class Fyber {
	public static Fyber with(String appId, Activity activity) {
		return new Fyber();
	}

	public Fyber withSecurityToken(String securityToken) {
		return this;
	}

	public Fyber withUserId(String userId) {
		return this;
	}

	public Settings start() {
		return new Settings();
	}

	public static class Settings {
		public void notifyUserOnCompletion(boolean notify) {
		}

		public void notifyUserOnReward(boolean notify) {
		}
	}
}
