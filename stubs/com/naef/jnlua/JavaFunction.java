// Stand-in for JNLua's JavaFunction (the Lua binding Corona uses): a Java function callable from Lua.
package com.naef.jnlua;

public interface JavaFunction {
    /** Reads its arguments from the state's stack and returns how many values on top it returns. */
    int invoke(LuaState L);
}
