/*
 * Holds the Lua function handles that receive account and payment results. Each result becomes a
 * JSON string with a status field and is posted to the GL thread, where Cocos2dxLuaJavaBridge
 * calls the matching Lua function. A handle of 0 means nothing is registered, and the result is
 * then dropped. Each reporting method ends by asking AppActivity to go full screen, whether or not
 * a callback was made. getMethodAndExcute separately offers a reflective call to a method by class
 * and method name.
 */
package com.lanvelor.userSdk;

import android.util.Log;

import com.lanvelor.AppActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSdkHelper {
    /**
     * Status values sent in the status field: in every pair 0 is success and 1 is failure.
     */
    static final int LOGIN_RESULT_SUCCESS = 0;
    static final int LOGIN_RESULT_FAIL = 1;

    static final int PAY_RESULT_SUCCESS = 0;
    static final int PAY_RESULT_FAIL = 1;

    static final int LOGOUT_RESULT_SUCCESS = 0;
    static final int LOGOUT_RESULT_FAIL = 1;

    static final int SWITCH_RESULT_SUCCESS = 0;
    static final int SWITCH_RESULT_FAIL = 1;

    /**
     * Lua function handles set by registerLuaFunc; 0 means none is registered.
     */
    private static int loginFuncId = 0;
    private static int switchFuncId = 0;
    private static int payFuncId = 0;
    private static int logoutFuncId = 0;

    /**
     * Each stored handle is released before it is replaced, so re-registering does not keep the
     * old Lua function alive; the new handles are taken as given, including 0.
     */
    public static void registerLuaFunc(int loginFunc, int switchFunc, int payFunc, int logoutFunc) {
        if (loginFuncId != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(loginFuncId);
        }
        loginFuncId = loginFunc;
        if (switchFuncId != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(switchFuncId);
        }
        switchFuncId= switchFunc;

        if (logoutFuncId != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(logoutFuncId);
        }
        logoutFuncId = logoutFunc;

        if (payFuncId != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(payFuncId);
        }
        payFuncId = payFunc;
    }

    /**
     * Treats null and the empty string alike as absent, so optional fields are left out of a
     * payload.
     */
    public static boolean checkString(String str) {
        if (str == null || str.equals("")) {
            return false;
        }
        return true;
    }
    /**
     * invoke gets a null receiver, which only works for static methods, and getDeclaredMethod
     * finds only methods declared on that class itself, not inherited ones. Lookup and invocation
     * failures caught here are printed or logged and then swallowed, so the caller cannot tell
     * whether the call ran.
     */
    public static void getMethodAndExcute(String className,String methodName,Class<?>[] param, Object[] args)
    {
        try {
            Class<?> c = Class.forName(className);//获取指定类
            try {
                Method m = c.getDeclaredMethod(methodName,param);//获取指定方法
                try {
                    //获取指定方法名
                    Log.d("CommonTask", m.getName());
                    m.invoke(null,args);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                Log.d("CommonTask", className + "has no method " + methodName);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }




    }

    /**
     * Adds status to the caller's own object and turns it into a string before posting, so later
     * changes to the object do not reach Lua; a JSONException from put propagates to the caller
     * and skips setFullScreen.
     */
    public static void onLogin(int status, JSONObject object) throws JSONException {
        object.put("status", status);
        final String jsonString = object.toString();
        if (loginFuncId != 0) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFuncId, jsonString);
                }
            });
        }
        ((AppActivity)Cocos2dxHelper.getActivity()).setFullScreen();
    }

    /**
     * Reports through the switch handle; token, userId and msg appear only when non-empty.
     */
    public static void onSwitch(int status, String uid,String token,String msg) {
        try {
            JSONObject object= new JSONObject();
            object.put("status", status);
            if (checkString(token)) {
                object.put("token", token);
            }
            if (checkString(uid)) {
                object.put("userId", uid);
            }
            if (checkString(msg)) {
                object.put("msg", msg);
            }
            if (switchFuncId != 0) {
                final String jsonString = object.toString();
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(switchFuncId, jsonString);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((AppActivity)Cocos2dxHelper.getActivity()).setFullScreen();
    }

    /**
     * Unlike the four-argument form, this one reports through the login handle and also adds the
     * text of data as ext, a JSON string nested in the payload rather than an object.
     */
    public static void onSwitch(int status, String uid,String token,String msg,final JSONObject data)
    {
       try {
            JSONObject object = new JSONObject();
            object.put("status", status);
            if (checkString(uid)) {
                object.put("userId", uid);
            }

            if (checkString(token)) {
                object.put("token", token);
            }
            if (checkString(msg)) {
                object.put("msg", msg);
            }
            if (checkString(data.toString())) {
                object.put("ext", data.toString());
            }

            final String jsonString = object.toString();
            if (loginFuncId != 0) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFuncId, jsonString);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((AppActivity)Cocos2dxHelper.getActivity()).setFullScreen();
    }

    /**
     * Carries no status field, only is_bind and is_adult when non-empty, so a call with both empty
     * sends {}; it is delivered through the login handle.
     */
    public static void onFCM(String is_bind, String is_adult)
    {
        try {
            JSONObject object = new JSONObject();
            if (checkString(is_bind)) {
                object.put("is_bind", is_bind);
            }
            if (checkString(is_adult)) {
                object.put("is_adult", is_adult);
            }


            final String jsonString = object.toString();
            if (loginFuncId != 0) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFuncId, jsonString);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((AppActivity)Cocos2dxHelper.getActivity()).setFullScreen();
    }

    /**
     * UserSdk calls this for platform logouts; msg is included only when non-empty.
     */
    public static void onLogout(int status, String context) {
        try {
            JSONObject object = new JSONObject();
            object.put("status", status);
            if (checkString(context)) {
                object.put("msg", context);
            }

            final String jsonString = object.toString();
            if (logoutFuncId != 0) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(logoutFuncId, jsonString);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((AppActivity)Cocos2dxHelper.getActivity()).setFullScreen();
    }

    /**
     * Receives UserSdk's purchase outcome, for example status 0 with the platform's msg after code
     * 32, or status 1 with no msg when order parsing failed.
     */
    public static void onPay(int status, String context) {
        try {
            JSONObject object = new JSONObject();
            object.put("status", status);
            if (checkString(context)) {
                object.put("msg", context);
            }

            final String jsonString = object.toString();
            if (payFuncId != 0) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payFuncId, jsonString);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((AppActivity)Cocos2dxHelper.getActivity()).setFullScreen();
    }

}
