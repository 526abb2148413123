// Stand-in for the Corona engine's CoronaActivity (the host program). Like Corona it creates the
// runtime when it is created, runs the game's main.lua (here the file named by the intent extra
// "lua"), tells the runtime listeners of its lifecycle and hands activity results to the handler
// that owns the request code.
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.naef.jnlua.LuaState;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CoronaActivity extends Activity {
    public interface OnActivityResultHandler {
        void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data);
    }

    private CoronaRuntime runtime;
    private boolean suspended = false;
    private final Map<Integer, OnActivityResultHandler> resultHandlers = new HashMap<Integer, OnActivityResultHandler>();
    private int nextRequestCode = 1;

    private interface ListenerCall {
        void on(CoronaRuntimeListener listener);
    }

    private void tellListeners(ListenerCall call) {
        for (CoronaRuntimeListener listener : new ArrayList<CoronaRuntimeListener>(CoronaEnvironment.listeners)) {
            call.on(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.listeners.clear();
        runtime = new CoronaRuntime();
        CoronaEnvironment.activity = this;
        CoronaEnvironment.runtime = runtime;
        tellListeners(l -> l.onLoaded(runtime));
        String script = getIntent().getStringExtra("lua");
        if (script != null) {
            try (InputStream in = new FileInputStream(script)) {
                LuaState L = runtime.getLuaState();
                L.load(in, "@" + script);
                L.call(0, 0);
            } catch (Exception e) {
                System.out.println("Lua error: " + e.getMessage());
            }
        }
        tellListeners(l -> l.onStarted(runtime));
    }

    @Override
    protected void onPause() {
        super.onPause();
        suspended = true;
        tellListeners(l -> l.onSuspended(runtime));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (suspended) {
            suspended = false;
            tellListeners(l -> l.onResumed(runtime));
        }
    }

    @Override
    protected void onDestroy() {
        tellListeners(l -> l.onExiting(runtime));
        runtime.running = false;
        CoronaEnvironment.listeners.clear();
        if (CoronaEnvironment.activity == this) {
            CoronaEnvironment.activity = null;
            CoronaEnvironment.runtime = null;
        }
        super.onDestroy();
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return new CoronaRuntimeTaskDispatcher(runtime);
    }

    public int registerActivityResultHandler(OnActivityResultHandler handler) {
        int requestCode = nextRequestCode++;
        resultHandlers.put(requestCode, handler);
        return requestCode;
    }

    public void unregisterActivityResultHandler(OnActivityResultHandler handler) {
        resultHandlers.values().removeIf(h -> h == handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActivityResultHandler handler = resultHandlers.get(requestCode);
        if (handler != null) {
            handler.onHandleActivityResult(this, requestCode, resultCode, data);
        }
    }
}
