package plugin.supersonic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import org.json.JSONObject;

/**
 * Serves as both the Lua library entry point and the listener for all three ad units. SDK
 * callbacks are forwarded to Lua as events through dispatchEvent.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener, RewardedVideoListener, OfferwallListener, InterstitialListener {
  private static final String TAG = "Corona | Supersonic Adapter";
  private static final String RV_EVENT_NAME = "Supersonic_adapter_RV_event";
  private static final String OW_EVENT_NAME = "Supersonic_adapter_OW_event";
  private static final String IS_EVENT_NAME = "Supersonic_adapter_IS_event";

  private Supersonic mMediationAgent; //SSA  object
  /**
   * -1 marks that no rewarded-video listener is registered. onExiting resets the reference to this
   * value.
   */
  private int rvfListener = -1;
  private int owfListener;
  private int iSfListener;

  /**
   * Picks which of the three stored Lua listener references an event goes to.
   */
  private enum ADUNIT_TYPE {
    REWARDED_VIDEO,
    OFFERWALL,
    INTERSTITIAL
  }

  @SuppressWarnings("unused")
  public LuaLoader() {
	// Registering here lets the resume, suspend and exit callbacks below reach this instance.
	CoronaEnvironment.addRuntimeListener(this);
  }

  @Override
  public int invoke(LuaState luaState) {
	// Each wrapper's getName, not its class name, becomes the field in the Lua library table.
	NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
		new InitWrapper(),
		new ShowRewardedWrapper(),
		new ToastWrapper(),
		new isRewardedVideoReadyWrapper(),
		new showRewardedVideoWithPlacementWrapper(),
		new getPlacementItemNameWrapper(),
		new getPlacementRewardAmountWrapper(),
		new initOfferwallWrapper(),
		new showOfferwallWrapper(),

		new initInterstitialWrapper(),
		new showInterstitialWrapper(),
		new showInterstitialWithPlacementWrapper(),
		new loadInterstitialWrapper(),
		new isInterstitialReadyWrapper(),
		
	};
	// The first argument is the library name given to require, and the wrapper functions are
	// registered under it.
	String libName = luaState.toString(1);
	luaState.register(libName, luaFunctions);
	// register leaves the library table on the stack, so returning 1 hands it back to the require
	// caller.
	return 1;
  }

  @Override
  public void onExiting(CoronaRuntime runtime) {
	// Only the rewarded-video reference is released here.
	CoronaLua.deleteRef(runtime.getLuaState(), rvfListener);

	rvfListener = -1;
  }

  /**
   * Dispatch Corona lua events to supersonic listener table
   *
   * @param key   - key of the data dispatched.
   * @param value - value of the data dispatched.
   * @param type  - ad unit whose listener receives the event.
   */
  private void dispatchEvent(final String key, final String value, final ADUNIT_TYPE type) {
	final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
	if (coronaActivity != null) {
	  CoronaRuntimeTaskDispatcher runtimeTaskDispatcher = coronaActivity.getRuntimeTaskDispatcher();
	  if (runtimeTaskDispatcher.isRuntimeAvailable()) {
		// Lua state is only touched inside a runtime task, because SDK callbacks may arrive off
		// the Corona thread. If there is no activity or the runtime is unavailable, the event is
		// dropped without any notice.
		runtimeTaskDispatcher.send(new CoronaRuntimeTask() {
		  @Override
		  public void executeUsing(CoronaRuntime runtime) {

			LuaState luaState = runtime.getLuaState();
			// Builds an event table whose name is the key, e.g. "onVideoStart". The listener reads
			// event.name and event.value, and value is always a string.
			CoronaLua.newEvent(luaState, key);
			luaState.pushString(value);

			// After pushString the event table sits at -2, so this sets event.value and pops the
			// string.
			luaState.setField(-2, "value");

			// The ad unit type selects which stored listener reference receives the event.
			try {
			  switch (type) {
				case REWARDED_VIDEO: {
				  CoronaLua.dispatchEvent(luaState, rvfListener, 1);
				  break;
				}
				case OFFERWALL: {
				  CoronaLua.dispatchEvent(luaState, owfListener, 1);
				  break;
				}
        case INTERSTITIAL: {
          CoronaLua.dispatchEvent(luaState, iSfListener, 1);
          break;
        }
			  }
			} catch (Exception ex) {
			  ex.printStackTrace();
			}
		  }
		});
	  }
	}

  }

  // ----- Corona's Life Cycle
  @Override
  public void onLoaded(CoronaRuntime runtime) {
  }

  @Override
  public void onStarted(CoronaRuntime runtime) {
  }

  @Override
  public void onResumed(CoronaRuntime runtime) {
	// Forwards the resume to the Supersonic SDK
	final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
	// SDK lifecycle calls are made on the UI thread. The activity is fetched again inside because
	// it can be gone by the time the runnable runs.
	activity.runOnUiThread(new Runnable() {
	  @Override
	  public void run() {
		CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		// Skipped until one of the init calls has created the agent.
		if ((mMediationAgent != null) && (coronaActivity != null)) {
		  mMediationAgent.onResume(CoronaEnvironment.getCoronaActivity());
		}
	  }
	});
  }

  @Override
  public void onSuspended(CoronaRuntime runtime) {
	// Forwards the pause to the Supersonic SDK
	final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
	activity.runOnUiThread(new Runnable() {
	  @Override
	  public void run() {
		CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		// Skipped until one of the init calls has created the agent.
		if ((mMediationAgent != null) && (coronaActivity != null)) {
		  mMediationAgent.onPause(coronaActivity);
		}
	  }
	});
  }

  private class InitWrapper implements NamedJavaFunction {

	@Override
	public String getName() {
	  return "initRewardedVideo";
	}

	@Override
	public int invoke(LuaState luaState) {
	  return initRewardedVideo(luaState);
	}
  }

  private class initOfferwallWrapper implements NamedJavaFunction {

	@Override
	public String getName() {
	  return "initOfferwall";
	}

	@Override
	public int invoke(LuaState luaState) {
	  return initOfferwall(luaState);
	}
  }

  private class initInterstitialWrapper implements NamedJavaFunction {

    @Override
    public String getName() {
      return "initInterstitial";
    }

    @Override
    public int invoke(LuaState luaState) {
      return initInterstitial(luaState);
    }
  }

  private class getPlacementItemNameWrapper implements NamedJavaFunction {

	@Override
	public String getName() {
	  return "getPlacementItemName";
	}

	@Override
	public int invoke(LuaState luaState) {
	  return getPlacementItemName(luaState);
	}
  }

  private class getPlacementRewardAmountWrapper implements NamedJavaFunction {

	@Override
	public String getName() {
	  return "getPlacementRewardAmount";
	}

	@Override
	public int invoke(LuaState luaState) {
	  return getPlacementRewardAmount(luaState);
	}
  }

  private class showRewardedVideoWithPlacementWrapper implements NamedJavaFunction {

	@Override
	public String getName() {
	  return "showRewardedVideoWithPlacement";
	}

	@Override
	public int invoke(LuaState luaState) {
	  return showRewardedVideoWithPlacement(luaState);
	}
  }

  private class ShowRewardedWrapper implements NamedJavaFunction {

	@Override
	public String getName() {
	  return "showRewardedVideo";
	}

	@Override
	public int invoke(LuaState luaState) {
	  return showRewardedVideo(luaState);
	}
  }

  private class showOfferwallWrapper implements NamedJavaFunction {

	@Override
	public String getName() {
	  return "showOfferwall";
	}

	@Override
	public int invoke(LuaState luaState) {
	  return showOfferwall(luaState);
	}
  }

  private class showInterstitialWrapper implements NamedJavaFunction {

    @Override
    public String getName() {
      return "showInterstitial";
    }

    @Override
    public int invoke(LuaState luaState) {
      return showInterstitial(luaState);
    }
  }

  private class showInterstitialWithPlacementWrapper implements NamedJavaFunction {

    @Override
    public String getName() {
      return "showInterstitialWithPlacement";
    }

    @Override
    public int invoke(LuaState luaState) {
      return showInterstitialWithPlacement(luaState);
    }
  }

  private class isRewardedVideoReadyWrapper implements NamedJavaFunction {
	@Override
	public String getName() {
	  return "isRewardedVideoReady";
	}

	@Override
	public int invoke(LuaState luaState) {
	  return isRewardedVideoReady(luaState);
	}
  }

  private class isInterstitialReadyWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "isInterstitialReady";
    }

    @Override
    public int invoke(LuaState luaState) {
      return isInterstitialReady(luaState);
    }
  }

  private class loadInterstitialWrapper implements NamedJavaFunction {
    @Override
    public String getName() {
      return "loadInterstitial";
    }

    @Override
    public int invoke(LuaState luaState) {
      return loadInterstitial(luaState);
    }
  }

  private class ToastWrapper implements NamedJavaFunction {

	@Override
	public String getName() {
	  return "toast";
	}

	@Override
	public int invoke(LuaState luaState) {
	  return toast(luaState);
	}
  }

  /**
   * Initialize the Supersonic Plugin.
   * Sets a listener to the Rewarded Video.
   * Calls the initRewardedVideo method inside the SDK.
   *
   * @param luaState - lua context
   * @return number of values to be returned by the method call.
   */
  public int initRewardedVideo(LuaState luaState) {
	// Get current activity.
	final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
	if (coronaActivity == null) {
	  Log.e(TAG, "Corona Activity is null");
	} else {

	  // Set corona lua listener
	  if (CoronaLua.isListener(luaState, 3, RV_EVENT_NAME)) {
		rvfListener = CoronaLua.newRef(luaState, 3);
	  }

	  // Lua arguments are (appKey, userID, listener). checkString raises a Lua error if argument 1
	  // or 2 is not a string or number.
	  final String userID = luaState.checkString(2);
	  final String appKey = luaState.checkString(1);

	  // My command will be executed on the UI thread.
	  coronaActivity.runOnUiThread(new Runnable() {
		public void run() {
		  Log.d(TAG, "init RV");
		  // The agent is assigned later, on the UI thread. Show or ready calls made from Lua right
		  // after init may still see null and do nothing.
		  mMediationAgent = SupersonicFactory.getInstance();
		  // The listener is set before init so that init success and failure callbacks reach this
		  // object.
		  mMediationAgent.setRewardedVideoListener(LuaLoader.this);
		  mMediationAgent.initRewardedVideo(coronaActivity, appKey, userID);
		}
	  });
	}
	return 0;
  }

  public int initOfferwall(LuaState luaState) {
	// Get current activity.
	final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
	if (coronaActivity == null) {
	  Log.e(TAG, "Corona Activity is null");
	} else {

	  // Set corona lua listener
	  if (CoronaLua.isListener(luaState, 3, OW_EVENT_NAME)) {
		owfListener = CoronaLua.newRef(luaState, 3);
	  }

	  final String userID = luaState.checkString(2);
	  final String appKey = luaState.checkString(1);

	  // My command will be executed on the UI thread.
	  coronaActivity.runOnUiThread(new Runnable() {
		public void run() {
		  // The agent is assigned on the UI thread, after this Lua call has already returned.
		  mMediationAgent = SupersonicFactory.getInstance();
		  mMediationAgent.setOfferwallListener(LuaLoader.this);
		  mMediationAgent.initOfferwall(coronaActivity, appKey, userID);
		}
	  });
	}

	return 0;
  }

  public int initInterstitial(LuaState luaState) {
    // Get current activity.
    final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
    if (coronaActivity == null) {
      Log.e(TAG, "Corona Activity is null");
    } else {

      // Set corona lua listener
      if (CoronaLua.isListener(luaState, 3, IS_EVENT_NAME)) {
        iSfListener = CoronaLua.newRef(luaState, 3);
      }

      final String userID = luaState.checkString(2);
      final String appKey = luaState.checkString(1);

      // My command will be executed on the UI thread.
      coronaActivity.runOnUiThread(new Runnable() {
        public void run() {
          // The agent is assigned on the UI thread, after this Lua call has already returned.
          mMediationAgent = SupersonicFactory.getInstance();
          mMediationAgent.setInterstitialListener(LuaLoader.this);
          mMediationAgent.initInterstitial(coronaActivity, appKey, userID);
        }
      });
    }

    return 0;
  }

  /**
   * Display the Supersonic RewardedVideo using the SDK API.
   *
   * @param luaState - lua context
   * @return number of values to be returned by the method call.
   */
  public int showRewardedVideo(LuaState luaState) {
	// Get current activity.
	final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
	if (coronaActivity == null) {
	  Log.e(TAG, "Corona Activity is null");
	} else if (mMediationAgent == null) {
	  Log.e(TAG, "SDK was not initialized");
	} else {
	  Log.d(TAG, "showRewardedVideo");
	  coronaActivity.runOnUiThread(new Runnable() {
		public void run() {
		  mMediationAgent.showRewardedVideo();
		}
	  });
	}

	return 0;
  }

  public int showOfferwall(LuaState luaState) {

	// With no agent the call returns silently, with no log line as in showRewardedVideo.
	if (mMediationAgent != null) {

	  // My command will be executed on the UI thread.
	  CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
		public void run() {
		  mMediationAgent.showOfferwall();
		}
	  });
	}

	return 0;
  }

  public int showInterstitial(LuaState luaState) {
    // With no agent the call returns silently.
    if (mMediationAgent != null) {
      // My command will be executed on the UI thread.
      CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
        public void run() {
          mMediationAgent.showInterstitial();
        }
      });
    }
    return 0;
  }

  public int showInterstitialWithPlacement(LuaState luaState) {
    final String placement = luaState.checkString(1);
    // An empty placement or a missing agent is ignored without any error or event.
    if (!TextUtils.isEmpty(placement) && mMediationAgent != null) {
      // My command will be executed on the UI thread.
      CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
        public void run() {
          mMediationAgent.showInterstitial(placement);
        }
      });
    }
    return 0;
  }

  public int showRewardedVideoWithPlacement(LuaState luaState) {
	final String placement = luaState.checkString(1);

	// An empty placement or a missing agent is ignored without any error or event.
	if (!TextUtils.isEmpty(placement) && mMediationAgent != null) {

	  // My command will be executed on the UI thread.
	  CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
		public void run() {
		  mMediationAgent.showRewardedVideo(placement);
		}
	  });
	}

	return 0;
  }

  public int getPlacementItemName(LuaState luaState) {
	int retParams = 0;
	final String placement = luaState.checkString(1);

	// With an empty or unknown placement or no agent, no value is returned and Lua reads nil.
	if (!TextUtils.isEmpty(placement) && mMediationAgent != null) {

	  Placement placementObj = mMediationAgent.getRewardedVideoPlacementInfo(placement);

	  if (placementObj != null) {
		String item = placementObj.getRewardName();
		luaState.pushString(item);
		retParams = 1;
	  }
	}

	return retParams;
  }

  public int getPlacementRewardAmount(LuaState luaState) {
	int retParams = 0;
	final String placement = luaState.checkString(1);

	// With an empty or unknown placement or no agent, no value is returned and Lua reads nil.
	if (!TextUtils.isEmpty(placement) && mMediationAgent != null) {

	  Placement placementObj = mMediationAgent.getRewardedVideoPlacementInfo(placement);

	  if (placementObj != null) {
		int value = placementObj.getRewardAmount();
		luaState.pushInteger(value);
		retParams = 1;
	  }
	}

	return retParams;
  }


  public int isRewardedVideoReady(LuaState luaState) {
	int retParams = 0;

	// if sdk was not initialized, ignore
	if (mMediationAgent != null) {
	  luaState.pushBoolean(mMediationAgent.isRewardedVideoAvailable());
	  retParams = 1;
	}

	return retParams;
  }

  public int isInterstitialReady(LuaState luaState) {
    int retParams = 0;
    // if sdk was not initialized, ignore
    if (mMediationAgent != null) {
      luaState.pushBoolean(mMediationAgent.isInterstitialReady());
      retParams = 1;
    }

    return retParams;
  }

  /**
   * Always returns no values. The result of loading arrives as onInterstitialReady or
   * onInterstitialLoadFailed.
   */
  public int loadInterstitial(LuaState luaState) {
    int retParams = 0;
    // if sdk was not initialized, ignore
    if (mMediationAgent != null) {
      // My command will be executed on the UI thread.
      CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
      coronaActivity.runOnUiThread(new Runnable() {
        public void run() {
          mMediationAgent.loadInterstitial();
        }
      });
    }

    return retParams;
  }

  public int toast(LuaState luaState) {
	final String toastMsg = luaState.checkString(1);
	final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
	// The toast is shown only while a Corona activity exists.
	if (coronaActivity != null) {
	  // My command will be executed on the UI thread.
	  coronaActivity.runOnUiThread(new Runnable() {
		public void run() {
		  // The application context is used, so the toast does not hold on to the activity.
		  Context context = CoronaEnvironment.getApplicationContext();
		  Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
		}
	  });
	}
	return 0;
  }

  // <------------------- Supersonic Rewarded Video Listener Methods ------------------->

  /**
   * Invoked when the initialization process has failed.
   *
   * @param error - An object which represents the reason of initialization failure.
   * @see com.supersonic.mediationsdk.logger.SupersonicError
   */
  @Override
  public void onRewardedVideoInitFail(SupersonicError error) {
	// The value is the error message text.
	dispatchEvent("onRewardedVideoInitFail", error.getErrorMessage(), ADUNIT_TYPE.REWARDED_VIDEO);
  }

  /**
   * Invoked when the RewardedVideo ad view has opened.
   */
  @Override
  public void onRewardedVideoAdOpened() {
	dispatchEvent("onRewardedVideoAdOpened", "", ADUNIT_TYPE.REWARDED_VIDEO);
  }

  /*
   * Invoked when the RewardedVideo ad view is about to be closed.
   */
  @Override
  public void onRewardedVideoAdClosed() {
	dispatchEvent("onRewardedVideoAdClosed", "", ADUNIT_TYPE.REWARDED_VIDEO);
  }

  /**
   * Invoked when there is a change in the ad availability status.
   *
   * @param available - true when rewarded videos are available, false otherwise.
   */
  @Override
  public void onVideoAvailabilityChanged(boolean available) {
	// The boolean arrives in Lua as the string "true" or "false".
	dispatchEvent("onVideoAvailabilityChanged", "" + available, ADUNIT_TYPE.REWARDED_VIDEO);
  }

  /**
   * Invoked when the user completed the video and should be rewarded.
   *
   * @param placement - the Placement the user completed a video from.
   */
  @Override
  public void onRewardedVideoAdRewarded(Placement placement) {
	JSONObject keyValues = new JSONObject();
	try {
	  // The Lua side reads these keys exactly as spelled. putOpt leaves out a key whose value is
	  // null. Example: {"palcement_name":"Home","reward_name":"Coins","reward_amount":5}.
	  keyValues.putOpt("palcement_name", placement.getPlacementName());
	  keyValues.putOpt("reward_name", placement.getRewardName());
	  keyValues.putOpt("reward_amount", placement.getRewardAmount());
	} catch (Exception ex) {
	  ex.printStackTrace();
	}
	// The listener receives the JSON as a string in event.value and has to decode it itself.
	dispatchEvent("onRewardedVideoAdRewarded", keyValues.toString(), ADUNIT_TYPE.REWARDED_VIDEO);
  }

  /**
   * Invoked when RewardedVideo call to show a rewarded video has failed
   *
   * @param error - An object which represents the reason of ShowRewardedVideo failure.
   * @see com.supersonic.mediationsdk.logger.SupersonicError
   */
  @Override
  public void onRewardedVideoShowFail(SupersonicError error) {
	// Lua receives the error object's string form here, not only its message as the other failure
	// events do.
	dispatchEvent("onRewardedVideoShowFail", error.toString(), ADUNIT_TYPE.REWARDED_VIDEO);
  }

  /**
   * Invoked when the initialization process was successfuly completed.
   */
  @Override
  public void onRewardedVideoInitSuccess() {
	dispatchEvent("onRewardedVideoInitSuccess", "", ADUNIT_TYPE.REWARDED_VIDEO);
  }

  @Override
  public void onVideoStart() {
	dispatchEvent("onVideoStart", "", ADUNIT_TYPE.REWARDED_VIDEO);
  }

  @Override
  public void onVideoEnd() {
	dispatchEvent("onVideoEnd", "", ADUNIT_TYPE.REWARDED_VIDEO);
  }
  // Offerwall listener
  @Override
  public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
	// Example value: {"credits":10,"totalCredits":50,"totalCreditsFlag":false}.
	JSONObject keyValues = new JSONObject();
	try {
	  keyValues.putOpt("credits", credits);
	  keyValues.putOpt("totalCredits", totalCredits);
	  keyValues.putOpt("totalCreditsFlag", totalCreditsFlag);
	} catch (Exception ex) {
	  ex.printStackTrace();
	}
	dispatchEvent("onOfferwallAdCredited", keyValues.toString(), ADUNIT_TYPE.OFFERWALL);
	// Returns true before the Lua listener has run, since the event is only queued.
	return true;
  }

  @Override
  public void onOfferwallShowFail(SupersonicError error) {
	dispatchEvent("onOfferwallShowFail", error.getErrorMessage(), ADUNIT_TYPE.OFFERWALL);
  }

  @Override
  public void onOfferwallInitFail(SupersonicError error) {
	dispatchEvent("onOfferwallInitFail", error.getErrorMessage(), ADUNIT_TYPE.OFFERWALL);
  }

  @Override
  public void onOfferwallOpened() {
	dispatchEvent("onOfferwallOpened", "", ADUNIT_TYPE.OFFERWALL);
  }

  @Override
  public void onOfferwallInitSuccess() {
	dispatchEvent("onOfferwallInitSuccess", "", ADUNIT_TYPE.OFFERWALL);
  }

  @Override
  public void onOfferwallClosed() {
	dispatchEvent("onOfferwallClosed", "", ADUNIT_TYPE.OFFERWALL);
  }

  @Override
  public void onGetOfferwallCreditsFail(SupersonicError error) {
	dispatchEvent("onGetOfferwallCreditsFail", error.getErrorMessage(), ADUNIT_TYPE.OFFERWALL);
  }

  // Interstitial listener
  /**
   * Invoked when the initialization process has failed.
   * @param supersonicError - An object which represents the reason of initialization failure.
   *
   * @see SupersonicError
   */
  @Override
  public void onInterstitialInitFailed(SupersonicError supersonicError) {
    // The value is the error message text.
    dispatchEvent("onInterstitialInitFailed", supersonicError.getErrorMessage(), ADUNIT_TYPE.INTERSTITIAL);
  }

  /**
   * Invoked when the initialization process was successfully completed.
   */
  @Override
  public void onInterstitialInitSuccess() {
    dispatchEvent("onInterstitialInitSuccess", "", ADUNIT_TYPE.INTERSTITIAL);
  }

  /**
   * Invoked when interstitial ad attempt to load an ad fails.
   * @param supersonicError - An object which represents the reason of the load failure.
   *
   * @see SupersonicError
   */
  @Override
  public void onInterstitialLoadFailed(SupersonicError supersonicError) {
    dispatchEvent("onInterstitialLoadFailed", supersonicError.getErrorMessage(), ADUNIT_TYPE.INTERSTITIAL);
  }

  /**
   * Invoked when the interstitial ad opened successfully.
   */
  @Override
  public void onInterstitialOpen() {
    dispatchEvent("onInterstitialOpen", "", ADUNIT_TYPE.INTERSTITIAL);
  }

  /**
   * Invoked when the interstitial ad closed and the user goes back to the application screen.
   */
  @Override
  public void onInterstitialClose() {
    dispatchEvent("onInterstitialClose", "", ADUNIT_TYPE.INTERSTITIAL);
  }

  /**
   * Invoked when the Interstitial had loaded successfully.
   */
  @Override
  public void onInterstitialReady() {
    dispatchEvent("onInterstitialReady", "", ADUNIT_TYPE.INTERSTITIAL);
  }

  /**
   * Invoked when the interstitial ad failed to show.
   */
  @Override
  public void onInterstitialShowFailed(SupersonicError supersonicError) {
    dispatchEvent("onInterstitialShowFailed", supersonicError.getErrorMessage(), ADUNIT_TYPE.INTERSTITIAL);
  }

  /**
   * Invoked when the interstitial ad was shown successfully.
   */
  @Override
  public void onInterstitialShowSuccess() {
    dispatchEvent("onInterstitialShowSuccess", "", ADUNIT_TYPE.INTERSTITIAL);
  }

  /**
   * Invoked when the user has clicked on the interstitial ad.
   */
  @Override
  public void onInterstitialClick() {
    dispatchEvent("onInterstitialClick", "", ADUNIT_TYPE.INTERSTITIAL);
  }
}
