// Stand-in for the Corona engine's runtime: it owns the Lua state and, like Corona, answers
// require "plugin.X" by creating plugin.X.LuaLoader and calling its invoke with "plugin.X".
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class CoronaRuntime {
    private final LuaState luaState = new LuaState();
    boolean running = true;

    CoronaRuntime() {
        LuaTable searchers = (LuaTable) luaState.getGlobals().get("package").get("searchers");
        searchers.insert(1, new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                try {
                    Class<?> loader = Class.forName(name.checkjstring() + ".LuaLoader");
                    return luaState.toLuaFunction((JavaFunction) loader.getDeclaredConstructor().newInstance());
                } catch (ClassNotFoundException e) {
                    return LuaValue.valueOf("\n\tno plug-in class '" + name + ".LuaLoader'");
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
