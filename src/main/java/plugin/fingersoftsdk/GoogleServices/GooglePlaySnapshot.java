/*
 * Exposes a Lua-callable function that saves or loads a Google Play Games snapshot, either by a
 * name passed from Lua or by a slot the player picks in the saved-games screen. invoke stores the
 * Lua callback and a runtime dispatcher, parses the parameter table into mSaveParameters and sets
 * mAction. Without the picker it goes straight to SaveSnapshotData or LoadSnapshotData; with the
 * picker, onHandleActivityResult later picks the snapshot name and calls the same methods. Both
 * methods work on an AsyncTask: they open the snapshot, pass the open result through
 * processSnapshotOpenResult and report through CallBackHelper. All of this state lives in instance
 * fields, so a second invoke overwrites the callback, action and parameters of any request still
 * running.
 */
package plugin.fingersoftsdk.GoogleServices;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import plugin.fingersoftsdk.Manager.CallbackManager;
import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

@SuppressWarnings("unused")
public class GooglePlaySnapshot implements NamedJavaFunction, CoronaActivity.OnActivityResultHandler {
	
	// keys
	private static String KEY_ACTION = "action" ;
		 
	/**
	 * Keys looked up in the parsed Lua table: save names the snapshot, data is the string written
	 * into it, and the rest feed the snapshot metadata or the cover image.
	 */
	private static String KEY_SAVENAME = "save" ;
	private static String KEY_SAVEDATA = "data" ;
	private static String KEY_DESCRIPTION = "description" ;
	private static String KEY_PLAYEDTIME = "playedtime" ;
	private static String KEY_PROGRESS = "progress" ; 
	private static String KEY_IMAGE = "image" ;
	private static String KEY_IMAGE_PATH = "path" ; 
	
	/**
	 * Picker options: save_number must parse as an int, and each flag is on only when its value
	 * equals true, ignoring case.
	 */
	private static String KEY_UITITLE = "uititle" ;
	private static String KEY_SAVENUM = "save_number" ;
	private static String KEY_ENABLESAVE = "save_enabled" ;
	private static String KEY_ENABLEDELETE = "delete_enabled" ;
	
	

    /**
     * Registry reference to the Lua function in argument 1, replaced on each invoke; every result
     * of the request goes to it.
     */
    private int mCallbackRef;
    /**
     * Recreated on each invoke; it lets background threads queue work that runs on the Lua
     * runtime.
     */
    private CoronaRuntimeTaskDispatcher mDispatcher;
    /**
     * Parsed parameter table of the current request; CallBackHelper clears it whenever a result is
     * sent.
     */
    private HashMap<String,String> mSaveParameters = null;
    
    /**
     * Sent back as the first callback value. The value save selects saving, and any other value
     * loads.
     */
    private String mAction;
    
    /**
     * Builds the callback arguments [action, success or failed, data] inside a runtime task, so
     * the Lua call happens on the runtime and not on the calling thread. mAction is read when the
     * task runs, not when it is queued, and is then reset to na.
     */
    private void CallBackHelper(final boolean success,final String data) {
    	CoronaRuntimeTask task = new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
            	List<String> eventParams = new ArrayList<String>();
            	eventParams.add(mAction);
            	eventParams.add(success? "success" : "failed");
            	eventParams.add(data);
            	CallbackManager.getInstance().CallToCallbackFunction(runtime.getLuaState(), mCallbackRef,eventParams,false);
            	mAction = "na";
            }
    	};
    	
    	// Cleared at once, before the task runs, so any later read of the map in this request
    	// finds it empty.
    	if(mSaveParameters != null )
    		mSaveParameters.clear();
    	mDispatcher.send(task);
    }
    
    /**
     * Used by the picker path: with resetAction set, the callback reports the action as back.
     */
    private void CallBackHelper(boolean success,String data ,boolean resetAction) {
    	if(resetAction)
    		mAction = "back";
    	CallBackHelper(success, data);
    }
    
    /**
     * Opens the named snapshot without creating it, reads all its bytes as text in the platform
     * charset and sends that text to the callback. A failed open or read reports failed with
     * empty. The task's Integer result (the open status code, or -1) is not read by this class.
     */
    private void LoadSnapshotData(final String strSnapshotName) {
    	new AsyncTask<Void, Void, Integer>() {
	        @Override
	        protected Integer doInBackground(Void... params) {
	        	Integer result = -1 ;
	    		//open the snapshot
				PendingResult<Snapshots.OpenSnapshotResult> pending = Games.Snapshots.open(DataManager.getInstance().gameHelper.getApiClient(), strSnapshotName, false);
	            // await blocks until the open completes, which is why this runs in doInBackground.
	            Snapshots.OpenSnapshotResult resultOpen = pending.await();
	            Snapshot snapshot =  processSnapshotOpenResult(resultOpen, 0);
	            if(snapshot != null) {
	                	byte[] data;
						try {
							data = snapshot.getSnapshotContents().readFully();
							String strData = new String(data);
		                	

		            			Log.d(DataManager.getInstance().applicationTag,
									"Snapshot loaded: " + snapshot.getMetadata().getUniqueName() + "\n" + strData);
								CallBackHelper(true,strData);
		           
						} catch (IOException e) {
							 Log.e(DataManager.getInstance().applicationTag, "Error while loading the data from snapshot: " + e.toString());
			                	CallBackHelper(false,"empty");
						
						}
		            // This is the status of the open, not of the read, and the callback has
		            // already been queued by now.
		            result =  resultOpen.getStatus().getStatusCode() ;
		            // A load changes nothing, so the opened snapshot is closed without a commit.
		            Games.Snapshots.discardAndClose(DataManager.getInstance().gameHelper.getApiClient(), snapshot);
	                	
	            }else {
	            	CallBackHelper(false,"empty");
	            }
	            return result ;
	        }
	    }.execute();
    }
    
    /**
     * Copies each key/value pair of the Lua table at arrayIndex into a string map. pushNil starts
     * the next() walk, and pop(1) drops only the value so the key stays for the next step. Values
     * go through toString, so numbers arrive as text. If the argument is not a table or a key
     * fails checkString, the exception is printed and the pairs read so far are returned, possibly
     * none.
     */
    private HashMap<String,String> ParseArrayParameters(LuaState L,int arrayIndex) {
		HashMap<String,String> result = new HashMap<String, String>() ;
		try { 
			L.checkType(arrayIndex, LuaType.TABLE);
			L.pushNil();
			while(L.next(arrayIndex))
			{
				String key = L.checkString(-2);
				String value = L.toString(-1);
				result.put(key, value);
				L.pop(1);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return result ;
	}
    
    /**
     * Opens the named snapshot, creating it if needed, writes the data parameter as its contents,
     * adds the optional metadata and cover image, and then commits. A commit status of 0 sends the
     * saved data to the callback; any other status reports failed with empty.
     */
    private void SaveSnapshotData(final String strSnapshotName) {
    	new AsyncTask<Void, Void, Integer>() {
	        @Override
	        protected Integer doInBackground(Void... params) {
	        	// var
	        	Integer result = -1 ;
	        	final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
	        	
	    		//open the snapshot
				PendingResult<Snapshots.OpenSnapshotResult> pending = Games.Snapshots.open(DataManager.getInstance().gameHelper.getApiClient(), strSnapshotName, true);
	            Snapshots.OpenSnapshotResult resultOpen = pending.await();
	            Snapshot snapshot =  processSnapshotOpenResult(resultOpen, 0);
	            if(snapshot != null) {
	            	// Each early exit discards the snapshot it opened before reporting, so the
	            	// open is always ended.
	            	if(mSaveParameters == null) {
	            		Games.Snapshots.discardAndClose(DataManager.getInstance().gameHelper.getApiClient(), snapshot);
	            		CallBackHelper(false,"empty");
	            		return -1 ;
	            	}
	            	
	            	// Checked again here because the picker path reaches this method without the
	            	// data check that invoke makes.
	            	if(!mSaveParameters.containsKey(KEY_SAVEDATA)) {
	            		Games.Snapshots.discardAndClose(DataManager.getInstance().gameHelper.getApiClient(), snapshot);
	            		CallBackHelper(false,"Error: no data to save");
	            		return 0 ;
	            	}
	            	
	            	String strData = mSaveParameters.get(KEY_SAVEDATA);
	            	// getBytes uses the platform default charset, the same one LoadSnapshotData
	            	// uses to turn the bytes back into text.
	            	snapshot.getSnapshotContents().writeBytes(strData.getBytes());
	            	// Commit the operation
	            	SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
	            	
    				if(mSaveParameters.containsKey(KEY_DESCRIPTION))
    					builder.setDescription(mSaveParameters.get(KEY_DESCRIPTION));
	            	
    				// Played time and progress are numbers; a fractional one is cut to a whole number.
    				if(mSaveParameters.containsKey(KEY_PLAYEDTIME))
    					builder.setPlayedTimeMillis((long) Double.parseDouble(mSaveParameters.get(KEY_PLAYEDTIME)));
    				
    				if(mSaveParameters.containsKey(KEY_PROGRESS)) 
	            	   builder.setProgressValue((long) Double.parseDouble(mSaveParameters.get(KEY_PROGRESS)));
    				
    				try {
    					if(mSaveParameters.containsKey(KEY_IMAGE)) 
    					{
    						String strImageName = mSaveParameters.get(KEY_IMAGE);
    						Bitmap imageBitmap = null ;
    						if(mSaveParameters.containsKey(KEY_IMAGE_PATH))
    						{
    							String strPath = mSaveParameters.get(KEY_IMAGE_PATH);
    							// Path and name are joined by plain concatenation, so the path
    							// needs its own trailing separator: /img/ with cover.png gives
    							// /img/cover.png.
    							imageBitmap = BitmapFactory.decodeFile(strPath+strImageName);
    						}
    						
    						// When no path was given or decodeFile returned null, the name is
    						// tried as an app asset instead.
    						if(imageBitmap == null)
    							imageBitmap = BitmapFactory.decodeStream(activity.getAssets().open(strImageName));
    						if(imageBitmap != null)
		    					builder.setCoverImage(imageBitmap);
    					}
    				}catch(Exception e)
    				{
    					// An image failure only leaves out the cover; the save still commits.
    					Log.e(DataManager.getInstance().applicationTag, "Error while trying to create bitmap from image " + 
    							mSaveParameters.get(KEY_IMAGE) + " from path " + mSaveParameters.get(KEY_IMAGE_PATH) + "\n" + e.toString());
    				}
    				
	            	SnapshotMetadataChange metadataChange = builder.build();
	            	
	            	PendingResult<Snapshots.CommitSnapshotResult> pendingCommit = Games.Snapshots.commitAndClose(
	            			DataManager.getInstance().gameHelper.getApiClient(), snapshot, metadataChange);
	                
	                
	                
	                 // commitAndClose also closes the snapshot, so unlike the error paths this one
	                 // needs no discard.
	                 Snapshots.CommitSnapshotResult resultSave = pendingCommit.await();
	                 
	                if(resultSave.getStatus().getStatusCode() == 0)
	                	CallBackHelper(true,strData);
	                else
	                	CallBackHelper(false,"empty");
	                result = resultSave.getStatus().getStatusCode();
	            }else {
	            	CallBackHelper(false,"empty");
	            }
	            return result  ;
	        }
	    }.execute();
    }
    
    @Override
	public String getName() {
		// Name under which Lua calls this function.
		return "googlePlaySnapshot"; 
	}

	/**
	 * Lua arguments: 1 callback, 2 boolean to show the picker, 3 parameter table. It returns no
	 * values to Lua; all results come through the callback.
	 */
	@Override
	public int invoke(LuaState L) {
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		final DataManager dataManager = DataManager.getInstance();
		Log.d(dataManager.applicationTag, "Invoking googlePlaySaveSnapshot");
        
		int callback = 1;
        // Stored before the sign-in check, so even the login-required failure can reach Lua.
        mCallbackRef = CallbackManager.getInstance().SaveCallbackFunction( L, callback);
        mDispatcher = new CoronaRuntimeTaskDispatcher(L);
        
		// A helper whose client is not connected needs a login too.
		if(activity == null || dataManager.gameHelper == null || !dataManager.gameHelper.isSignedIn())
		{
			Log.d(dataManager.applicationTag, "Game Helper is not initialized, please do this first");
	    	mAction = "na";
	       	CallBackHelper(false,"login required");
			return 0;
		}
		
		// Read only after the sign-in check, so a signed-out call never looks at arguments 2 and
		// 3.
		final boolean hasUI = L.checkBoolean(2);
		
		mSaveParameters = ParseArrayParameters(L, 3);

    	if(!mSaveParameters.containsKey(KEY_ACTION)){
    		mAction = "na";
    		CallBackHelper(false,"action required");
    		return 0 ;
    	}
     	mAction = mSaveParameters.get(KEY_ACTION);
		
		
		// Check if we have to show UI for saving/loading
		if(hasUI)
		{
			// With the picker, this call returns at once. The player's choice arrives in
			// onHandleActivityResult under the request code stored in dataManager.
			// Show the UI
			activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
	    				String title = "My Saves";
	    				// These defaults apply when the table leaves out the picker keys.
	    				int maxNumberOfSavedGamesToShow = 10 ;
	    				boolean allowAddButton = false ;
	    				boolean allowDelete = true ;

	    				if(mSaveParameters.containsKey(KEY_UITITLE))
	    					title = mSaveParameters.get(KEY_UITITLE);
	    				if(mSaveParameters.containsKey(KEY_SAVENUM))
	    					maxNumberOfSavedGamesToShow = Integer.parseInt(mSaveParameters.get(KEY_SAVENUM));
	    				if(mSaveParameters.containsKey(KEY_ENABLESAVE))
	    					allowAddButton = mSaveParameters.get(KEY_ENABLESAVE).equalsIgnoreCase("true");
	    				if(mSaveParameters.containsKey(KEY_ENABLEDELETE))
	    					allowDelete	 = mSaveParameters.get(KEY_ENABLEDELETE).equalsIgnoreCase("true");
    					
	    	    		Intent intent = Games.Snapshots.getSelectSnapshotIntent(dataManager.gameHelper.getApiClient(),
	                            title, allowAddButton,allowDelete, maxNumberOfSavedGamesToShow);
	    	    		// The request code comes from registering this object as a result handler,
	    	    		// and onHandleActivityResult unregisters it.
	    	    		dataManager.snapshotSaveRequest = activity.registerActivityResultHandler(GooglePlaySnapshot.this);
	                    activity.startActivityForResult(intent, dataManager.snapshotSaveRequest);
	                    
	                }
		     });
			return 0 ;
		}
		
		// Check if we have all the data we need
		if(!mSaveParameters.containsKey(KEY_SAVENAME)){
			mAction = "na";
			CallBackHelper(false,"incorrect parameters");
    		return 0 ;
    	}
		
		if(mAction.equals("save")) {
			if(mSaveParameters.containsKey(KEY_SAVEDATA)){
				SaveSnapshotData(mSaveParameters.get(KEY_SAVENAME));
			}else {
				CallBackHelper(false,"Error: no data to save");
			}
		}else {
			// Any action other than save loads.
			LoadSnapshotData(mSaveParameters.get(KEY_SAVENAME));
		}
		
		

		return 0;
	}
	
	
	@Override
	public void onHandleActivityResult(final CoronaActivity activity,final int requestCode,final int resultCode,
			Intent data) {
		// Unregistered first, so each picker launch delivers one result to this object.
		activity.unregisterActivityResultHandler(this);
		// With no intent data (for example, the picker was closed), the callback reports failed
		// with action back. With data but no game helper, it returns and no callback is sent.
		if(DataManager.getInstance().gameHelper == null || data == null)
		{
			if(data == null)
				CallBackHelper(false,"empty",true);
			return ;
		}
		
		if(data.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA"))
        {
            // Load a snapshot.
            SnapshotMetadata snapshotMetadata = data.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
            Log.d(DataManager.getInstance().applicationTag, "Loading snapshot named: " + 
            snapshotMetadata.getUniqueName());

            String currentSaveName = snapshotMetadata.getUniqueName();
            // A slot chosen in the picker is saved over or loaded, depending on the action set in
            // invoke.
            if(mAction.equals("save"))
            	SaveSnapshotData(currentSaveName);
            else
            	LoadSnapshotData(currentSaveName);
        }
			
		else if(data.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW"))
		{
			// Create a new snapshot named with a unique string
		    String unique = new BigInteger(281, new Random()).toString(13);
		    Log.d(DataManager.getInstance().applicationTag, "Saving new snapshot");
            // A new slot is named ui_save- followed by a random 281-bit number written in base 13.
            // Choosing the new-slot button during a load reports failed with empty.
            if(mAction.equals("save"))
                SaveSnapshotData( "ui_save-" + unique);
            else 
               	CallBackHelper(false,"empty");
		  	

		}
	}
	
	
	//static
	private static int MAX_RESOLVE_COUNT = 5 ;
	
	/**
	 * Turns an open result into a snapshot or null. Status 0 and 4002 return the snapshot as is.
	 * On 4004, the version with the later modification time is kept through resolveConflict, and
	 * that result is checked again by recursion. retryCount starts at 0 and goes up once per call,
	 * so at the fifth conflict in a row the resolve still happens, but the method logs and returns
	 * null. Any other status returns null.
	 */
	Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {
	    retryCount++;

	    int status = result.getStatus().getStatusCode();
	    if (status == 0) {
	        return result.getSnapshot();
	    } else if (status == 4002) {
	        return result.getSnapshot();
	    } else if (status == 4004) {
	        // Conflict between two versions of the snapshot
	        Snapshot snapshot = result.getSnapshot();
	        Snapshot conflictSnapshot = result.getConflictingSnapshot();

	        // Resolve between conflicts by selecting the newest of the conflicting snapshots.
	        Snapshot resolvedSnapshot = snapshot;
	        // When the timestamps are equal, the snapshot from result.getSnapshot() is kept.
	        if (snapshot.getMetadata().getLastModifiedTimestamp() <
	                conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
	            resolvedSnapshot = conflictSnapshot;
	        }

	        Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(
	                DataManager.getInstance().gameHelper.getApiClient(), result.getConflictId(), resolvedSnapshot).await();

	         if(retryCount < MAX_RESOLVE_COUNT) {
	            // Recursively attempt again
	               return processSnapshotOpenResult(resolveResult, retryCount);
	         } else {
	                // Failed, log error
	            Log.d(DataManager.getInstance().applicationTag, "Failed to resolve snapshots conflicts") ;
	        }
	    }

	    // Fail, return null.
	    return null;
	}

	
}
