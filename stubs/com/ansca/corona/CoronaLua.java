// Stand-in for the Corona engine's CoronaLua helpers: listener references and events.
package com.ansca.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public class CoronaLua {
    /** A listener is a function, or a table with a function field named after the event. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.isFunction(index)) {
            return true;
        }
        if (!L.isTable(index)) {
            return false;
        }
        L.getField(index, eventName);
        boolean result = L.isFunction(-1);
        L.pop(1);
        return result;
    }

    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        L.unref(LuaState.REGISTRYINDEX, ref);
    }

    /** Pushes a new event table with its name field set. */
    public static void newEvent(LuaState L, String eventName) {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    /** Pops the event on top and hands it to the listener stored under ref. */
    public static void dispatchEvent(LuaState L, int ref, int nresults) throws Exception {
        L.getField(-1, "name");
        String name = L.toString(-1);
        L.pop(1);
        L.rawGet(LuaState.REGISTRYINDEX, ref);
        if (L.type(-1) == LuaType.TABLE) {
            // listener:name(event)
            L.getField(-1, name);
            L.insert(-3);
            L.insert(-2);
            L.call(2, nresults);
        } else if (L.isFunction(-1)) {
            L.insert(-2);
            L.call(1, nresults);
        } else {
            L.pop(2);
            throw new IllegalArgumentException("no listener for reference " + ref);
        }
    }
}
