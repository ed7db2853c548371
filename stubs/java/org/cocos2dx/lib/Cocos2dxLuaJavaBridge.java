/*
 * Stand-in for org.cocos2dx.lib.Cocos2dxLuaJavaBridge (Cocos2d-x engine; the real methods are native
 * and hand the string to the game's Lua). There is no Lua here: each call is printed and kept in
 * calls, in order, so a run shows what reached Lua and a test can read it (and clear it).
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {

    /** One call into Lua: a function id (globalName null) or a global function name, and the string. */
    public static final class LuaCall {
        public final int functionId;
        public final String globalName;
        public final String value;

        LuaCall(int functionId, String globalName, String value) {
            this.functionId = functionId;
            this.globalName = globalName;
            this.value = value;
        }

        @Override
        public String toString() {
            return (globalName != null ? globalName : "function#" + functionId) + "(" + value + ")";
        }
    }

    /** Every call that reached Lua, oldest first. */
    public static final List<LuaCall> calls = new CopyOnWriteArrayList<>();

    private static int record(LuaCall call) {
        calls.add(call);
        System.out.println("[Lua] " + call);
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record(new LuaCall(luaFunctionId, null, value));
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return record(new LuaCall(0, luaFunctionName, value));
    }

    /** Lets go of the game's reference to a Lua function; here only printed. */
    public static int releaseLuaFunction(int luaFunctionId) {
        System.out.println("[Lua] release function#" + luaFunctionId);
        return 0;
    }
}
