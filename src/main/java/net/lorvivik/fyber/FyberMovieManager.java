/*
 * Wraps the Fyber rewarded-video SDK in static methods that a host activity polls instead of
 * receiving callbacks. CreateSession starts the SDK on the UI thread and requests a first ad. The
 * request callback stores the ready ad intent in mIntentAdShow and clears mWaitRequestAd.
 * ShowContent launches that intent for a result, and the host must pass its activity results to
 * FybOnActivityResult, which sets mShowContentResult and may request the next ad. Initialize must
 * run first, because later calls post their work through the stored activity.
 */
package net.lorvivik.fyber;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.utils.FyberLogger;

public class FyberMovieManager {
	private static final String TAG = "FyberMovieManager";
	/**
	 * With all of these flags false, every logging block they guard is skipped; only the unguarded
	 * Log.e and Log.w calls produce output.
	 */
	private static final boolean RELEASE = true;
	private static final boolean T = false;
	private static final boolean V = false;
	private static final boolean D = false;
	private static final boolean I = false;

	/**
	 * Request code for the ad activity, so FybOnActivityResult can pick out its result from other
	 * activity results.
	 */
	private static final int ACTIVITY_FYB_ACTIVITY_RESULT = 16000;
	
	static Fyber mFyber;
	static Fyber.Settings mFyberSettings;
	static String mToken;
	static String mSecret;
	static String mUser;
	
	/**
	 * Set by startLoadAd and cleared by every outcome of the request callback; while it is true,
	 * GetShowContentPrepared and startShowAd start no second request.
	 */
	static volatile boolean mWaitRequestAd;
	private static volatile boolean mWaitShowAd;
	/**
	 * Stays 0 until the UI-thread task in CreateSession finishes, then becomes 1 even if the SDK
	 * start threw IllegalArgumentException.
	 */
	static volatile int mCreateSessionResult;
	static volatile Intent mIntentAdShow;
	/**
	 * -1 means not prepared or not watched to the end, 0 means launched with no result yet, and 1
	 * means closed with CLOSE_FINISHED.
	 */
	private static volatile int mShowContentResult;
	static boolean mAutoShowAd;
	static boolean mAutoLoadNextAd;
	
	static Activity me;

	private static RequestCallback mRewardedVideoRequestCallback = new RequestCallback() {
	    @Override
	    public void onAdAvailable( Intent intent ) {
			if( D ) {
				Log.d( TAG, "No media availableパ" );
			}
			// Only a rewarded-video intent is stored; any other format just clears the pending
			// flag below.
			if(AdFormat.fromIntent(intent) == AdFormat.REWARDED_VIDEO) {
	    		mIntentAdShow = intent;
	    		// A show was asked for before any ad was ready. The pending show is consumed once
	    		// and the wait flag is cleared first; startShowAd(false, ...) then finds the
	    		// stored intent and launches it at once.
	    		if( mAutoShowAd ) {
	    			mAutoShowAd = false;
	    			mWaitRequestAd = false;
	    			startShowAd( false, mAutoLoadNextAd );
		    		return;
	    		}
	    	}
			mWaitRequestAd = false;
    	}

	    @Override
	    public void onRequestError( RequestError requestError ) {
			if( D ) {
				Log.d( TAG, "onRequestError" );
			}
	    	mWaitRequestAd = false;
	    }

	    @Override
	    public void onAdNotAvailable(AdFormat adFormat) {
	    	mWaitRequestAd = false;
	    }
	};
	private static VirtualCurrencyCallback mVirtualCurrencyCallback = new VirtualCurrencyCallback() {
		@Override
		public void onSuccess( final VirtualCurrencyResponse response) {
		}

		@Override
		public void onError(final VirtualCurrencyErrorResponse error) {
		}

		@Override
		public void onRequestError(final RequestError requestError) {
		}
	};

	public static void Initialize( Activity _me ) {
		me = _me;
		mIntentAdShow = null;
		mWaitRequestAd = false;
		mWaitShowAd = false;
		mAutoShowAd = false;
		mAutoLoadNextAd = false;
	}

	public static void SetTestMode( boolean enable ) {
		FyberLogger.enableLogging( enable );
	}

	public static boolean CreateSession( String token, String secret, String user ) {
		if( D ) {
			Log.d( TAG, "Called A" );
		}
		mToken = token;
		mSecret = secret;
		mUser = user;
		mIntentAdShow = null;
		mWaitRequestAd = false;
		mWaitShowAd = false;
		mCreateSessionResult = 0;
		// Without an activity nothing is started and the result stays 0, yet the method still
		// returns true.
		if( me != null ) {
			me.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					if( D ) {
						Log.d( TAG, "Called B0: on UI thread: " + me );
					}
					try {
						mFyber = Fyber.with( mToken, me ).withSecurityToken( mSecret );
						// An empty user string leaves the SDK without a user id; mUser must not be
						// null here.
						if( mUser.length() > 0 ) {
							mFyber.withUserId( mUser );
						}
						mFyberSettings = mFyber.start();
						mFyberSettings.notifyUserOnCompletion( false );
						mFyberSettings.notifyUserOnReward( false );
						mAutoShowAd = false;
						startLoadAd();
						if( D ) {
							Log.d( TAG, "Called B1" );
						}
					} catch( IllegalArgumentException e ){
						Log.e( TAG, e.getLocalizedMessage() );
					}
					// Also reached after the catch, so a value of 1 only means the attempt
					// finished.
					mCreateSessionResult = 1;
				}
			} );
		}
		if( D ) {
			Log.d( TAG, "Called Z" );
		}
		return true;
	}

	public static boolean CloseSession( ) {
		if( D ) {
			Log.d( TAG, "CloseSession" );
		}
		mFyberSettings = null;
		mFyber = null;
		mIntentAdShow = null;
		mWaitRequestAd = false;
		mWaitShowAd = false;
		mAutoShowAd = false;
		mAutoLoadNextAd = false;
		return true;
	}

	public static void SetNotifyOnCompletion( boolean sw ) {
		if( D ) {
			Log.d( TAG, "SetNotifyOnCompletion: " + sw );
		}
		if( mFyberSettings != null ) {
			mFyberSettings.notifyUserOnCompletion( sw );
		}
	}
	
	public static void SetNotifyOnReward( boolean sw ) {
		if( D ) {
			Log.d( TAG, "SetNotifyOnReward: " + sw );
		}
		if( mFyberSettings != null ) {
			mFyberSettings.notifyUserOnReward( sw );
		}
	}

	public static int GetCreateSessionResult() {
		if( D ) {
			Log.d( TAG, "GetCreateSessionResult()" );
		}
		return mCreateSessionResult;
	}
	
	public static int GetShowContentPrepared( ) {
		if( D ) {
			Log.d( TAG, "Called C" );
		}

		// Returns 1 or 0 at once; when nothing is stored and no request is pending, a load is
		// queued, so callers keep polling.
		boolean prepared = mIntentAdShow != null;
		if( !prepared ) {
			if( !mWaitRequestAd ) {
				me.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						startLoadAd();
					}
				} );
			}
		}
		return prepared ? 1 : 0;
	}
	
	public static boolean ShowContent( String name ) {
		if( I ) {
			Log.i( TAG, getCallerLocation() + ": start: " + name );
		}
		boolean ok = false;
		// In the not-prepared case the check above has also queued a load when none was pending.
		if( GetShowContentPrepared() == 0 ) {
			Log.e( TAG, getCallerLocation() + ": failed: not prepared" );
			mShowContentResult = -1;
		} else {
			ok = true;
			mShowContentResult = 0;
			if( D ) {
				Log.d( TAG, "Called D" );
			}
			if( me != null ) {
				me.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						// autoShow is true so that, if the intent is gone by the time this runs, a
						// load is started and the ad shows when it arrives.
						startShowAd( true, true );
					}
				} );
			}
			if( D ) {
				Log.d( TAG, "Called Z" );
			}
		}
		return ok;
	}

	public static int GetShowContentResult() {
		if( V || I ) {
			Log.v( TAG, getCallerLocation() + ": result = " + mShowContentResult );
		}
		return mShowContentResult;
	}

	static void startLoadAd( ) {
		if( D ) {
			Log.d( TAG, "startLoadAd" );
		}
		// Set before the request goes out, so checks made while it is in flight see it as pending.
		mWaitRequestAd = true;
		RewardedVideoRequester rewardedVideoRequester = RewardedVideoRequester.create( mRewardedVideoRequestCallback );
		rewardedVideoRequester.withVirtualCurrencyRequester( VirtualCurrencyRequester.create( mVirtualCurrencyCallback ) );
		rewardedVideoRequester.request( me );
	}

	static void startShowAd( boolean autoShow, boolean autoLoad ) {
		if( D ) {
			Log.d( TAG, "startShowAd: autoshow=" + autoShow + " autoload=" + autoLoad );
		}
		// With no stored ad, a show request is remembered for the request callback and a load is
		// started unless one is already pending.
		if( mIntentAdShow == null ) {
			if( autoShow ) {
				mAutoShowAd = true;
				mAutoLoadNextAd = autoLoad;
				if( !mWaitRequestAd ) {
					startLoadAd();
				}
			}
		}else {
			mWaitShowAd = true;
			mAutoLoadNextAd = autoLoad;
			me.startActivityForResult( mIntentAdShow, ACTIVITY_FYB_ACTIVITY_RESULT );
			// Cleared after launch, so each ad intent is shown once and GetShowContentPrepared
			// reports 0 until the next ad arrives.
			mIntentAdShow = null;
		}
	}
	
	// Returns "File(line): method()" of the first caller frame that is not an inner class method
	private static String getCallerLocation() {
		StackTraceElement[] stacktrace = new Exception().getStackTrace();
		// Frame 0 is this method, so the search starts at its caller and skips any frame whose
		// method name contains '$'.
		int idx = 1;
		for(;;) {
			if( stacktrace[ idx ].getMethodName().contains( "$" ) ) {
				idx++;
			}else {
				break;
			}
		}
		return stacktrace[ idx ].getFileName()
				+ "(" + stacktrace[ idx ].getLineNumber() + ")"
				+ ": "
				+ stacktrace[ idx ].getMethodName()
				+ "()";
	}

	public static boolean FybOnActivityResult( int requestCode, int resultCode, Intent data ) {
		if( D ) {
			Log.d( TAG, "FybOnActivityResult: id=" + requestCode + ": result=" + resultCode );
		}
		boolean handled = false;
		if( me != null ) {
			switch( requestCode ) {
			case ACTIVITY_FYB_ACTIVITY_RESULT:
				switch( resultCode ) {
				case Activity.RESULT_OK:
					// Any status other than CLOSE_FINISHED, and any result code other than
					// RESULT_OK, gives -1.
					String status = data.getStringExtra( "ENGAGEMENT_STATUS" );
					if( D ) {
						Log.d( TAG, "FybOnActivityResult: ENGAGEMENT_STATUS = " + status );
					}
					if( status.equals( "CLOSE_FINISHED" ) ) {
						mShowContentResult = 1;
					}else {
						mShowContentResult = -1;
					}
					break;
				default:
					mShowContentResult = -1;
					break;
				}
				mWaitShowAd = false;
				// The next ad is loaded only if the show call asked for it; the flag is then
				// reset, so the request applies once.
				if( mAutoLoadNextAd ) {
					startLoadAd();
				}
				mAutoLoadNextAd = false;
				handled = true;
				break;
			default:
				break;
			}
			// Other request codes return false, leaving them to the host's own handling.
			if( handled ) {
				return true;
			}
		}else {
			Log.w( TAG, getCallerLocation() + ": me is null" );
		}
		return false;
	}
}
