package plugin.fingersoftsdk.Manager;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.util.List;

public class CallbackManager
{
    private static CallbackManager ourInstance = new CallbackManager();

    public static CallbackManager getInstance() {
        return ourInstance;
    }

    private CallbackManager()
    {

    }

    /**
     * Queues a call of the registered Lua function on the Corona runtime thread. Each string in
     * params becomes an argument, in list order. The list is read when the task runs, not when it
     * is queued.
     */
    public void CallToCallbackFunction(final LuaState state, final int functionReferenceKey, final List<String> params, final boolean keepRef)
    {
        // The given state only selects the runtime. The task itself uses the runtime's own state.
        CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(state);
        dispatcher.send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                try {
                    // Fetch the Lua state.
                    LuaState luaState = runtime.getLuaState();

                    // Push the listener's callback onto the Lua stack.
                    luaState.rawGet(LuaState.REGISTRYINDEX, functionReferenceKey);

                    // If the listener indicates not to retain the callback, then clear it.
                    if(!keepRef)
                        luaState.unref(LuaState.REGISTRYINDEX, functionReferenceKey);

                    // The unref above comes after rawGet on purpose: the function is already on
                    // the stack, so freeing its registry slot does not lose it.
                    for(String param:params)
                    {
                        luaState.pushString(param);
                    } // Push the params
                    // The argument count equals the list size and results are discarded. An empty
                    // list calls the function with no arguments.
                    luaState.call(params.size(), 0);

                }
                catch(Exception e){
                    // Errors from the Lua call are only printed and never reach the caller.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as the overload above, but calls the function with no arguments.
     */
    public void CallToCallbackFunction(final LuaState state, final int functionReferenceKey, final boolean keepRef)
    {
        CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(state);
        dispatcher.send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                try {
                    // Fetch the Lua state.
                    LuaState luaState = runtime.getLuaState();

                    // Push the listener's callback onto the Lua stack.
                    luaState.rawGet(LuaState.REGISTRYINDEX, functionReferenceKey);

                    // If the listener indicates not to retain the callback, then clear it.
                    if(!keepRef)
                        luaState.unref(LuaState.REGISTRYINDEX, functionReferenceKey);

                    luaState.call(0, 0);

                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the function at stackIndex in the registry and returns its key, or -1 if that slot is
     * not a function. The reference lasts until a call is made with keepRef false.
     */
    public int SaveCallbackFunction(final LuaState luaState, final int stackIndex)
    {
        try {
            // Validate the Lua function listener parameter.
            // Returns -1 if it's missing or not a function.
            luaState.checkType(stackIndex, LuaType.FUNCTION);
        }
        catch(Exception e){
            e.printStackTrace();
            return -1;
        }
        // ref pops the top value, so a copy is pushed and the original argument stays in place.
        luaState.pushValue(stackIndex);
        return luaState.ref(LuaState.REGISTRYINDEX);
    }
}
