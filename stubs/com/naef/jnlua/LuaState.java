// Stand-in for JNLua's LuaState: a small working replacement that hands the Lua work on to LuaJ.
// Each call of a Java function from Lua gets its own value stack; the registry is a Lua table.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    private List<LuaValue> stack = new ArrayList<LuaValue>();
    /**
     * The head of the free-reference list is a single field for the whole state, so ref and unref
     * share it across every table they are given. Lua keeps that head inside each table.
     */
    private int freeRef = 0;

    public Globals getGlobals() {
        return globals;
    }

    // ----- Values for Lua

    /** Wraps a Java function as a Lua function that runs it on a fresh stack holding its arguments. */
    public LuaValue toLuaFunction(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> saved = stack;
                stack = new ArrayList<LuaValue>();
                for (int i = 1; i <= args.narg(); i++) {
                    stack.add(args.arg(i));
                }
                try {
                    int n = function.invoke(LuaState.this);
                    LuaValue[] results = new LuaValue[n];
                    for (int i = 0; i < n; i++) {
                        int at = stack.size() - n + i;
                        results[i] = at >= 0 ? stack.get(at) : LuaValue.NIL;
                    }
                    return LuaValue.varargsOf(results);
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(e);
                } finally {
                    stack = saved;
                }
            }
        };
    }

    // ----- Stack

    private int absolute(int index) {
        return index > 0 ? index - 1 : stack.size() + index;
    }

    private LuaValue get(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int at = absolute(index);
        return at >= 0 && at < stack.size() ? stack.get(at) : LuaValue.NIL;
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            popValue();
        }
    }

    public void insert(int index) {
        stack.add(absolute(index), popValue());
    }

    public void pushValue(int index) {
        stack.add(get(index));
    }

    public void pushNil() {
        stack.add(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        stack.add(LuaValue.valueOf(b));
    }

    public void pushInteger(int n) {
        stack.add(LuaValue.valueOf(n));
    }

    public void pushNumber(double n) {
        stack.add(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        stack.add(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    // ----- Types and checks

    public LuaType type(int index) {
        return LuaType.values()[get(index).type()];
    }

    public boolean isString(int index) {
        return get(index).isstring();
    }

    public boolean isFunction(int index) {
        return get(index).isfunction();
    }

    public boolean isTable(int index) {
        return get(index).istable();
    }

    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw new LuaError("bad argument #" + index + " (" + type.name().toLowerCase() + " expected, got " + get(index).typename() + ")");
        }
    }

    public String checkString(int index) {
        return get(index).checkjstring();
    }

    public int checkInteger(int index) {
        return get(index).checkint();
    }

    public double checkNumber(int index) {
        return get(index).checkdouble();
    }

    public boolean checkBoolean(int index) {
        return get(index).checkboolean();
    }

    public boolean checkBoolean(int index, boolean d) {
        return get(index).isnil() ? d : checkBoolean(index);
    }

    // ----- Tables

    public void newTable() {
        stack.add(new LuaTable());
    }

    public void newTable(int arrayCount, int recordCount) {
        stack.add(new LuaTable(arrayCount, recordCount));
    }

    public void getField(int index, String key) {
        stack.add(get(index).get(key));
    }

    public void setField(int index, String key) {
        LuaValue table = get(index);
        table.set(key, popValue());
    }

    public void rawGet(int index, int key) {
        stack.add(get(index).rawget(key));
    }

    public void rawSet(int index, int key) {
        LuaValue table = get(index);
        table.rawset(key, popValue());
    }

    public boolean next(int index) {
        LuaValue table = get(index);
        Varargs entry = table.next(popValue());
        if (entry.arg1().isnil()) {
            return false;
        }
        stack.add(entry.arg1());
        stack.add(entry.arg(2));
        return true;
    }

    // ----- References in the registry

    /** Pops the top value into the registry and returns its key; nil gives -1 and takes no key. */
    public int ref(int index) {
        LuaValue table = get(index);
        LuaValue value = popValue();
        if (value.isnil()) {
            return -1;
        }
        int key;
        if (freeRef > 0) {
            key = freeRef;
            freeRef = table.rawget(key).toint();
        } else {
            key = table.rawlen() + 1;
        }
        table.rawset(key, value);
        return key;
    }

    public void unref(int index, int key) {
        if (key > 0) {
            get(index).rawset(key, LuaValue.valueOf(freeRef));
            freeRef = key;
        }
    }

    // ----- Calls and chunks

    /** Calls the function below the nargs arguments on top; pushes nresults results, or all for -1. */
    public void call(int nargs, int nresults) {
        LuaValue[] args = new LuaValue[nargs];
        for (int i = nargs - 1; i >= 0; i--) {
            args[i] = popValue();
        }
        LuaValue function = popValue();
        Varargs results = function.invoke(LuaValue.varargsOf(args));
        int count = nresults < 0 ? results.narg() : nresults;
        for (int i = 1; i <= count; i++) {
            stack.add(results.arg(i));
        }
    }

    /** Compiles a chunk and pushes it as a function. */
    public void load(InputStream in, String chunkName) {
        stack.add(globals.load(in, chunkName, "bt", globals));
    }

    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable table = new LuaTable();
        for (NamedJavaFunction function : functions) {
            table.set(function.getName(), toLuaFunction(function));
        }
        globals.set(moduleName, table);
        stack.add(table);
    }
}
