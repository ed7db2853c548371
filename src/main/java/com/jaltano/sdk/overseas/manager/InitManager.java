/*
 * Runs SDK startup: it initialises push messaging, fetches the server config, stores it in the
 * shared InitData singleton and reports a status code through ICallback.onFinished. When the
 * server replies without ret 1, or the request fails, a locally built default config is stored
 * instead, so later readers of InitData still find content. A config that lists switch channels
 * causes the third-party accounts of those channels to be copied into local login records, which
 * logs out the current user. The class also keeps the caller's login-channel list for range
 * queries and stores the privacy-agreement flag in the "gameInfo" preferences, which
 * showPrivacyPrompt checks.
 */
package com.jaltano.sdk.overseas.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.data.LocalDataStore;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.login.manager.LoginFragmentManager;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.login.model.GoogleLoginModel;
import com.jaltano.sdk.overseas.push.FirebaseMessagManager;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InitManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static InitManager instance = new InitManager();

    /**
     * Set only by setLoginList. While it is null, getLoginListRange returns an empty list.
     */
    private List<HashMap<String, Object>> loginInfoList;   //登录渠道信息列表

    public static InitManager getInstance() {
        return instance;
    }

    /**
     * Firebase is initialised before the config request, whatever the request's outcome. cb is
     * called from inside the request callback, not before init returns.
     */
    public final void init(Activity act, final ICallback cb) {
        FirebaseMessagManager.getInstance().init(act);
        OverseasApiClient.getInstance().fetchSdkConfig(new OkHttpInterface.CallBack() {
            @Override
            public final void onSuccess(int code, Call call, Response response, Object result) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(result));
                    String boardStatus;
                    // A missing ret reads as 0, so any reply other than ret 1 takes the
                    // default-data path, which then reports 0 or 65.
                    if (json.optInt("ret", 0) != 1) {
                        com.jaltano.sdk.overseas.common.Log.d("Server init fail , Use default data");
                        applyDefaultInitData(cb);
                        return;
                    }
                    // For "Kr" builds, "phone" entries are removed from content.logins in place.
                    // The array belongs to json, so the removal shows up in the json.toString()
                    // parsed below.
                    String type = SdkInfo.getInstance().getSdkType(act);
                    if (type.equals("Kr")) {
                        JSONArray array = json.optJSONObject("content").optJSONArray("logins");
                        if (array != null && array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {
                                if (array.get(i).equals("phone")) {
                                    array.remove(i);
                                }
                            }
                        }
                    }

                    final Gson gson = new Gson();
                    // Everything below reads the stored InitData copy rather than json. The copy
                    // is parsed from the whole reply, including ret and msg.
                    InitData.getInitData().setInitData(gson.fromJson(json.toString(), InitData.class));

                    GoogleLoginModel.getInstance().webClientId = InitData.getInitData().getContent().getGoogle_client_secret();
                    boardStatus = InitData.getInitData().getContent().getBoard().getStatus();
                    final String update_status = InitData.getInitData().getContent().getUpdate().getStatus();

                    // The channel copy and any logout it triggers finish before cb is called, so
                    // the caller sees the result after the logout.
                    String[] swData = InitData.getInitData().getContent().getSw_channel();
                    if(swData != null && swData.length > 0){
                        logoutChannels(swData);
                    }

                    // Precedence: update status "1" gives 2 even when board status is also "1".
                    // Board "1" alone gives 1. Any other value, empty or null gives 0, because
                    // TextUtils.isEmpty accepts null.
                    if (!TextUtils.isEmpty(update_status) && update_status.equals("1")) {
                        cb.onFinished(2, null);
                    } else if (!TextUtils.isEmpty(boardStatus) && boardStatus.equals("1")) {
                        cb.onFinished(1, null);
                    } else {
                        cb.onFinished(0, null);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    com.jaltano.sdk.overseas.common.Log.d("Server init fail , Use default data");
                    cb.onFinished(0, null);
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }

            }

            @Override
            public final void onFailure(int code, Call call, String msg) {
                com.jaltano.sdk.overseas.common.Log.d("Server init fail , Use default data , msg : " + msg);
                // A network failure installs the default config, so the caller gets 0, or 65 if
                // building the defaults fails.
                applyDefaultInitData(cb);
            }
        });
    }


    //将指定渠道的账号保存到本地登录记录, 有账号转存时登出当前用户
    public static void logoutChannels(String[] channels){
        // The "swChannel" preference holds "0" for each channel until its accounts have been
        // copied, then "1", so each channel's accounts are copied once. The copied summaries are
        // appended to the array saved under swAccount/swAccountJSON, which is never cleared here.
        try {
            SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("swAccount", Context.MODE_PRIVATE);
            String swAccountJSON = sp.getString("swAccountJSON", "");
            JSONArray swAccountList;
            // An empty stored string starts a new array. A non-empty string that is not a JSON
            // array throws, and the outer catch logs it before anything is saved.
            if (swAccountJSON.equals("")) {
                swAccountList = new JSONArray();
            }else{
                swAccountList = new JSONArray(swAccountJSON);
            }

            SharedPreferences.Editor editor = sp.edit();

            JSONArray swChannelList = new JSONArray();
            boolean moved = false;

            // Example: for channels ["a","b"], where "b" is already "1" and "a" is "0" with stored
            // third-party data, only a's uids are copied and only "a" is flipped to "1".
            for(String channel: channels){

                SharedPreferences sharedPreferences = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("swChannel", Context.MODE_PRIVATE);

                String state = sharedPreferences.getString(channel, "0");
                if(state.equals("0")){

                    // The result is read as an object keyed by uid, each value holding username,
                    // pwd, rolename, servername and ts. A null result copies nothing and leaves
                    // the channel at "0", so it is checked again on the next init.
                    JSONObject swChannelData = LocalDataStore.getInstance().getThirdAccount(channel);
                    if(swChannelData != null){
                        Log.d("swChannelData start");
                        moved = true;

                        Iterator<String> iterUid = swChannelData.keys();
                        for(;iterUid.hasNext();) {
                            String uid = iterUid.next();
                            LoginInfo loginRes = new LoginInfo();

                            // If a uid's value is not a JSON object, swAccount is null. The
                            // resulting exception ends the method in the outer catch before
                            // swAccountJSON is saved.
                            JSONObject swAccount= swChannelData.optJSONObject(uid);
                            String userName= swAccount.optString("username");
                            String roleName = swAccount.optString("rolename", "");
                            String serverName = swAccount.optString("servername", "");
                            long ts = swAccount.optLong("ts", 0);
                            Log.d("swChannelData   userName:"+userName+"/roleName:"+roleName+"/serverName:"+serverName+"/ts:"+ts);

                            loginRes.setUserName(userName);
                            loginRes.setPassword(swAccount.optString("pwd"));
                            loginRes.setTs(ts);
                            // Each account is saved both as a login record through
                            // AccountLoginHelper and as a summary object in swAccountList below.
                            AccountLoginHelper.getInstance().saveLoginInfo(loginRes, true);

                            JSONObject obj = new JSONObject();
                            obj.put("roleName", roleName);
                            obj.put("serverName", serverName);
                            obj.put("loginType", channel);
                            obj.put("ts", ts);
                            obj.put("userName", userName);
                            swAccountList.put(obj);
                        }

                        // The flag is set only after every uid of the channel has been processed.
                        // apply() writes asynchronously.
                        SharedPreferences.Editor channelEditor = sharedPreferences.edit();
                        channelEditor.putString(channel, "1");
                        channelEditor.apply();
                    }

                    Log.d(swAccountList.toString());
                }
            }
            // Written even when no channel moved, which rewrites the same list.
            editor.putString("swAccountJSON", swAccountList.toString());
            editor.apply();

            // The logout and heartbeat stop happen only when at least one channel had stored data.
            if (moved) {
                Log.d("swAccount logout Start");

                //清除用户登录信息
                UserInfo.getInstance().onLogout();

                StatisticsReporter.getInstance().stopHeartbeat();
            }

            Log.d("swChannelData finish");

        }catch (Throwable e){
            e.printStackTrace();
            Log.d("swChannel Data fail msg："+e.getMessage());
        }
    }


    /**
     * Builds a reply shaped like the server's, with ret "1" and mostly empty strings, so that Gson
     * fills InitData the same way as a real reply; it then reports 0. If building or parsing
     * throws, it reports 65 with a JSON message instead.
     */
    private static void applyDefaultInitData(ICallback cb) {
        try {
            //先放一个初始化成功的默认数据
            JSONObject update = new JSONObject();
            update.put("status", 0);
            update.put("link", "");
            update.put("update_type", "");
            update.put("msg", "");

            JSONObject board = new JSONObject();
            update.put("status", 0);
            update.put("msg", "");
            update.put("board_type", "");

            JSONObject exitAd = new JSONObject();
            update.put("status", 0);
            update.put("img", "");
            update.put("url", "");

            JSONArray floatSetting = new JSONArray();

            JSONObject content = new JSONObject();
            content.put("game_url", "");
            content.put("update", update);
            content.put("board", board);
            content.put("exit_ad", exitAd);
            content.put("is_float_show", 1);
            content.put("float_setting", floatSetting);
            content.put("auto_reg", "0");
            content.put("google_client_id", "");
            content.put("google_client_secret", "");
            content.put("fb_share_link", "");

            JSONObject data = new JSONObject();
            data.put("ret", "1");
            data.put("msg", "Success");
            data.put("content", content);

            Gson gson = new Gson();
            InitData.getInitData().setInitData(gson.fromJson(data.toString(), InitData.class));
            cb.onFinished(0, null);
        } catch (Throwable ex) {
            ex.printStackTrace();
            cb.onFinished(65,MyCommon.jsonMsg("初始化失败, 数据异常"));
        }
    }

    /**
     * Keeps the given list reference. When the list is non-empty, it saves the non-empty "type"
     * values as a JSON array under gameInfo/loginList. A null or empty list replaces the field but
     * leaves the saved array unchanged.
     */
    public final void setLoginList(List<HashMap<String, Object>> loginInfoList) {
        this.loginInfoList = loginInfoList;
        if (this.loginInfoList != null && this.loginInfoList.size() > 0) {
            JSONArray loginList = new JSONArray();
            for (HashMap<String, Object> temp : this.loginInfoList) {
                // containsValue checks every value in the map, so "phone" under any key turns on
                // the phone view, not only under "type".
                if (temp.containsValue("phone")) {
                    SDKManager.getInstance().setPhoneView(true);
                }
                if (temp.containsKey("type") && !TextUtils.isEmpty(temp.get("type").toString())) {
                    loginList.put(temp.get("type"));
                }
            }
            android.content.SharedPreferences.Editor editor = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("gameInfo", Context.MODE_PRIVATE).edit();
            editor.putString("loginList", loginList.toString());
            editor.apply();
        }
    }

    //获取登录渠道列表的指定范围
    public final List<HashMap<String, Object>> getLoginListRange(int startIndex, int endIndex) {
        // Both bounds are inclusive, and endIndex -1 means "to the end". Example with 5 entries:
        // (1,3) gives entries 1–3, (2,-1) gives 2–4, and a startIndex of 5 or more gives an empty
        // list.
        List<HashMap<String, Object>> loginList = new ArrayList<>();
        if (loginInfoList != null && loginInfoList.size() > 0) {
            for (int i = 0; i < loginInfoList.size(); i++) {
                if (i >= startIndex && i <= endIndex) {
                    //取范围值
                    loginList.add(loginInfoList.get(i));
                } else if (endIndex == -1 && i >= startIndex) {
                    //取到尾部
                    loginList.add(loginInfoList.get(i));
                }
            }
        }
        return loginList;
    }

    public static void showPrivacyPrompt(final Activity activity, Bundle bundle, final ICallback cb) {
        // The flag is read from the init activity's preferences, not from the activity argument.
        Context context = OverseasSDK.getInstance().getInitActivity();
        SharedPreferences sp = context.getSharedPreferences("gameInfo", Context.MODE_PRIVATE);
        boolean isAgree = sp.getBoolean("agreeProtocol", false);
        // Once the user has agreed, this always reports 64 and shows nothing.
        if (isAgree) {
            com.jaltano.sdk.overseas.common.Log.d("showPrivacyPromptView Fail , Already Agree Protocol");
            cb.onFinished(64, MyCommon.jsonMsg("已同意过用户隐私协议"));
        } else {
            LoginFragmentManager fragment = new LoginFragmentManager();
            fragment.setCurrentTag("protocolView");
            fragment.setCallBack(cb);
            fragment.disableBackPress(false);
            fragment.setBundleInfo(null);
            fragment.setViewType("loginView");

            try {
                String url = fragment.loadProtocolUrl();
                // When loadProtocolUrl returns an empty string, no view is shown and cb is not
                // called here.
                if (!TextUtils.isEmpty(url)) {
                    fragment.show(activity.getFragmentManager(), "loginView");
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                Log.d("显示用户协议失败 , 跳过流程");
                cb.onFinished(64, MyCommon.jsonMsg("同意过用户隐私协议"));
            }
        }
    }

    /**
     * After this call, showPrivacyPrompt reports 64 without showing the view.
     */
    public static void saveAgreeProtocol() {
        SharedPreferences.Editor editor = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("gameInfo", Context.MODE_PRIVATE).edit();
        editor.putBoolean("agreeProtocol", true);
        editor.apply(); // 提交修改
    }
}
