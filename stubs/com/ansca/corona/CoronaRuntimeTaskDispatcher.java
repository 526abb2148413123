// Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher: runs tasks on the runtime's thread
// (here the main looper); tasks sent after the runtime has exited are dropped.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        CoronaRuntime current = CoronaEnvironment.runtime;
        this.runtime = current != null && current.getLuaState() == luaState ? current : null;
    }

    public boolean isRuntimeAvailable() {
        return runtime != null && runtime.running;
    }

    public void send(final CoronaRuntimeTask task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isRuntimeAvailable()) {
                    task.executeUsing(runtime);
                }
            }
        });
    }
}
