/*
 * Handles an incoming deep link: it reads the scheme, host, query and first path segment from the
 * launching intent's URI, records them on the SDKManager singleton, and saves any actid query
 * value to shared preferences. The first path segment picks the action. "start" brings up the
 * game's main activity, while "game", "login" and "open" show a full-screen web page taken from
 * the configured dl_url list at index actId, with role info appended. Whether the game's main
 * activity already heads a running task decides between launching it and showing the page now; for
 * "open" without it, the URL list is first fetched from the server. Link openings and
 * activity-page views are reported through StatisticsReporter, and errors thrown while handling
 * the link are reported before this activity closes.
 */
package com.jaltano.sdk.overseas.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.webview.WebViewManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  后台配置 DeepLinkActivity
 *  主界面在前台 直接push
 *  主界面不再前台 调用初始化打开任务栈
 * */
public class DeepLinkActivity extends Activity {
    /**
     * Prefix put on every log line and error report from this class.
     */
    static String TAG = "[DeepLinkActivity]:";
    /**
     * Holds this activity so the anonymous callbacks and the delayed report below can pass it as a
     * Context.
     */
    DeepLinkActivity mContext;
    /**
     * Host, query and scheme of the incoming URI, forwarded to SDKManager and to every statistics
     * upload; bnQuery becomes "" when the URI has no query.
     */
    String bnHost;
    String bnQuery;
    String bnScheme;
    /**
     * First path segment of the URI, which selects the switch branch in initData.
     */
    String path;
    /**
     * Index into the dl_url list; it stays 0 when the query has no actid, so the first URL is used
     * then.
     */
    int actId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Link handling starts here; most outcomes finish this activity either directly or from a
        // web view or network callback.
        initData();
    }

    private void initData() {
        try{
            // Data URI of the launching intent; without one the activity just finishes in the else
            // branch at the bottom.
            Uri uri = getIntent().getData();
            if (uri != null) {
                Log.d(TAG+"uri:"+uri);
                bnScheme = uri.getScheme();
                bnHost = uri.getHost();
                bnQuery = uri.getQuery();
                // The URI parts are stored on SDKManager before any branching, so they are kept
                // even when a later step fails.
                SDKManager.getInstance().setBnDpScheme(bnScheme);
                SDKManager.getInstance().setBnDpHost(bnHost);
                SDKManager.getInstance().setBnDpParam(bnQuery);
                String testPath = uri.getPath();
                Log.d(TAG+"testPath:"+testPath);
                List<String> bnPathSegmentsList = uri.getPathSegments();
                Log.d(TAG+"bnScheme:"+bnScheme);
                Log.d(TAG+"bnHost:"+bnHost);

                //拿到开发商配置的 actId 存储默认是0
                SharedPreferences sp = getSharedPreferences("deepLink_info", Activity.MODE_PRIVATE);
                // Written only when the query is non-empty; otherwise the stored actid keeps its
                // last value.
                SharedPreferences.Editor ed = sp.edit();
                if (!TextUtils.isEmpty(bnQuery)) {
                    Log.d(TAG+"bnQuery:" + bnQuery);
                    String actIdStr = getParamByUrl(uri.toString(),"actid");
                    if (!TextUtils.isEmpty(actIdStr)) {
                        actId = Integer.parseInt(actIdStr);
                        ed.putInt("actid",actId);
                    }
                    ed.apply();
                    Log.d(TAG+"getParamByUrl actid = " + actIdStr );
                }else{
                    // Set to empty so the isEmpty checks and statistics calls below get "" instead
                    // of null.
                    bnQuery = "";
                }

                if (bnPathSegmentsList == null) {
                    Log.d(TAG+"bnPathSegmentsList is empty");
                    return;
                }
                // True only when the configured game activity is the base of one of the first ten
                // running tasks; this chooses between launching the game and showing the page at
                // once.
                boolean isHaveActivty = haveMainActivity(SdkInfo.getInstance().getBnGameActivity(mContext));
                // Role info that is appended as query text to every activity URL built below.
                String actRoleInfo = OverseasSDK.getInstance().getActRoleInfo(mContext,"");
                Log.d(TAG+"role info= " + actRoleInfo);
                final String path = bnPathSegmentsList.get(0);
                this.path = path;
                SDKManager.getInstance().setBnDpPath(path);
                // The DLOPEN report is posted half a second later on the main looper, so it runs
                // after the switch below has begun its launch or web view; it uses the captured
                // final local path.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //打开深度链接(DLOPEN)上报
                        StatisticsReporter.getInstance().uploadDeepLink(mContext,"DLOPEN",bnScheme,bnHost,path,"",bnQuery);
                    }
                }, 500);

                // Branch on the first path segment: "start" needs no query, the other three do.
                switch (path) {
                    case "start":
                        Log.d(TAG+"bnPathSegmentsList is start");
                        // Launches the game only if it is not already running; this activity
                        // closes either way.
                        if (!isHaveActivty) {
                            launcherMainActivity();
                        }
                        finish();
                        break;
                    case "game":
                        Log.d(TAG+"bnPathSegmentsList is game");
                        if (TextUtils.isEmpty(bnQuery)) {
                            Log.d(TAG+"没有需要跳转的actId");
                            finish();
                            return;
                        }
                        //游戏开启的时候 打开活动页
                        SDKManager.getInstance().setDeeplinkGame(true);
                        // If the game is not running it is launched and the deeplinkGame flag
                        // stays set. Otherwise the page opens right away and the flag is cleared
                        // when the web view finishes.
                        if (!isHaveActivty) {
                            launcherMainActivity();
                            finish();
                        } else {
                            String[] dl_url_list = InitData.getInitData().getContent().getDl_url();
                            // Rejects an actId past the end of the cached list, for example actId
                            // 3 when there are three URLs at indices 0 to 2.
                            if (actId > dl_url_list.length - 1) {
                                Log.d(TAG+"超出 dl 下标");
                                finish();
                                return;
                            }
                            String actUrl =  dl_url_list[actId];
                            String query = "";
                            if (!actUrl.contains("?")) {
                                query = "?";
                            } else {
                                query = "&";
                            }
                            actUrl = actUrl + query + actRoleInfo;
                            WebViewManager.getInstance().showFullScreeWebView(mContext, actUrl, new ICallback() {
                                @Override
                                public void onFinished(int code, JSONObject jsonObject) {
                                    finish();
                                    SDKManager.getInstance().setDeeplinkGame(false);
                                }
                            });
                            // DLACT is reported as soon as the page is requested, with the plain
                            // list URL that has no role info.
                            StatisticsReporter.getInstance().uploadDeepLink(mContext,"DLACT",bnScheme,bnHost,path,dl_url_list[actId],bnQuery);
                        }
                        break;
                    case "login":
                        Log.d(TAG+"bnPathSegmentsList is login");
                        if (TextUtils.isEmpty(bnQuery)) {
                            Log.d(TAG+"没有需要跳转的actId");
                            finish();
                            return;
                        }
                        //游戏开启的时候 打开活动页
                        SDKManager.getInstance().setDeeplinkLogin(true);
                        // Same flow as the game branch, but using the deeplinkLogin flag.
                        if (!isHaveActivty) {
                            launcherMainActivity();
                            finish();
                        } else {
                            String[] dl_url_list = InitData.getInitData().getContent().getDl_url();
                            if (actId > dl_url_list.length - 1) {
                                Log.d(TAG+"超出 dl 下标");
                                finish();
                                return;
                            }
                            String actUrl =  dl_url_list[actId];
                            String query = "";
                            if (!actUrl.contains("?")) {
                                query = "?";
                            } else {
                                query = "&";
                            }
                            actUrl = actUrl + query + actRoleInfo;
                            WebViewManager.getInstance().showFullScreeWebView(mContext, actUrl, new ICallback() {
                                @Override
                                public void onFinished(int code, JSONObject jsonObject) {
                                    finish();
                                    SDKManager.getInstance().setDeeplinkLogin(false);
                                }
                            });
                            StatisticsReporter.getInstance().uploadDeepLink(mContext,"DLACT",bnScheme,bnHost,path,dl_url_list[actId],bnQuery);
                        }
                        break;
                    // Unlike game and login, open sets no SDKManager flag. When the game is not
                    // running it fetches the config from the server instead of launching the game
                    // first.
                    case "open":
                        Log.d(TAG+"bnPathSegmentsList is open");
                        if (TextUtils.isEmpty(bnQuery)) {
                            Log.d(TAG+"没有需要跳转的actId");
                            finish();
                            return;
                        }
                        // 打开活动页
                        if (!isHaveActivty) {
                            // 初始化
                            OverseasApiClient.getInstance().fetchSdkConfig(new OkHttpInterface.CallBack() {
                                @Override
                                public void onFailure(int code, Call call, String msg) {
                                    // A failed config request only logs and closes this activity;
                                    // the game is not launched.
                                    Log.d(TAG+"openinit fail,code:"+code+" msg:"+msg);
                                    finish();
                                }

                                @Override
                                public void onSuccess(int responseCode,Call call, Response response, Object obj) {
                                    try {
                                        // The callback result is parsed as JSON text. ret must
                                        // equal 1 and content must hold a dl_url array, or the
                                        // activity finishes.
                                        JSONObject rsp = new JSONObject(String.valueOf(obj));
                                        String msg = rsp.optString("msg","");
                                        int ret = rsp.optInt("ret", 0);
                                        JSONObject content = rsp.optJSONObject("content");
                                        Log.d(TAG+"content="+content);
                                        if (ret != 1) {
                                            // 打开失败
                                            Log.d(TAG+"init fail ret ="+ret+" msg:"+msg);
                                            finish();
                                            return;
                                        }

                                        if (content == null) {
                                            Log.d(TAG+"content is null");
                                            finish();
                                            return;
                                        }
                                        JSONArray urlArr = content.optJSONArray("dl_url");
                                        if (urlArr == null) {
                                            Log.d(TAG+"opendl_url为空");
                                            finish();
                                            return;
                                        }

                                        // 获取的actid 查找数组下标
                                        String actUrl =  urlArr.get(actId).toString();
                                        // The URL comes from the freshly fetched array at index
                                        // actId; JSONArray.get throws for an index out of range,
                                        // which lands in the catch below and finishes the
                                        // activity.
                                        String query = "";
                                        if (!actUrl.contains("?")) {
                                            query = "?";
                                        } else {
                                            query = "&";
                                        }
                                        actUrl = actUrl + query + actRoleInfo;
                                        WebViewManager.getInstance().showFullScreeWebView(mContext, actUrl, new ICallback() {
                                            @Override
                                            public void onFinished(int code, JSONObject jsonObject) {
                                                //打开主界面 并finish dpactivity
                                                launcherMainActivity();
                                                // The game is launched only after the page closes,
                                                // and then this activity finishes.
                                                finish();
                                            }
                                        });
                                        StatisticsReporter.getInstance().uploadDeepLink(mContext,"DLACT",bnScheme,bnHost,path,urlArr.get(actId).toString(),bnQuery);
                                        return;
                                    } catch (Throwable err) {
                                        err.printStackTrace();
                                        finish();
                                    }
                                }
                            });
                        }else{
                            // 直接从 InitData.getInitData().getContent().getDl_url();里面取数据
                            String[] dl_url_list = InitData.getInitData().getContent().getDl_url();
                            if (actId > dl_url_list.length - 1) {
                                Log.d(TAG+"超出 dl 下标");
                                finish();
                                return;
                            }
                            String actUrl =  dl_url_list[actId];
                            String query = "";
                            if (!actUrl.contains("?")) {
                                query = "?";
                            } else {
                                query = "&";
                            }
                            actUrl = actUrl + query + actRoleInfo;
                            WebViewManager.getInstance().showFullScreeWebView(mContext, actUrl, new ICallback() {
                                @Override
                                public void onFinished(int code, JSONObject jsonObject) {
                                    // Closes only this activity; the running game is left as it
                                    // is.
                                    finish();
                                }
                            });
                            // Here this is the activity itself, the same object as mContext.
                            StatisticsReporter.getInstance().uploadDeepLink(this,"DLACT",bnScheme,bnHost,path,dl_url_list[actId],bnQuery);
                        }
                        break;
                }
            } else {
                Log.d(TAG+"uri is null");
                finish();
            }
        }catch (Throwable err) {
            err.printStackTrace();
            Log.d(TAG+"onCreate err msg:"+err.getMessage());
            // Any error in handling the link is logged, reported as a custom error, and the
            // activity is closed.
            ProtobufUploadData.getInstance().uploadCustomErrInfo(TAG+"Deeplink异常",err);
            finish();
        }
    }

    /**
     * Returns the alphanumeric value of paramName that follows ? or & (an optional # before the
     * name is allowed), or "" when there is none. A trailing & is added so a value at the very end
     * still ends in &. For x?a=1&actid=7 the URL becomes x?a=1&actid=7&, the match is &actid=7&,
     * splitting at = gives 7&, and removing & leaves 7. A value holding other characters, such as
     * actid=7-1, does not match.
     */
    public String getParamByUrl(String url,String paramName) {
        // 多加一个&,方便正则匹配 actid在url结尾的支持
        url += "&";
        Pattern pattern = Pattern.compile("(\\?|&){1}#{0,1}"+paramName+"=[a-zA-Z0-9]*(&{1})");
        Matcher matcher = pattern.matcher(url);
        if(matcher.find( )){
            String paramStr =  matcher.group(0).split("=")[1];
            String value = paramStr.replace("&","");
            return value;
        }
        return "";
    }

    // 拉起游戏主界面
    final void launcherMainActivity() {
        // Target is the game activity name from SdkInfo, inside the package named by SDKManager;
        // an empty name is reported and nothing is started.
        String activityName = SdkInfo.getInstance().getBnGameActivity(mContext);
        if (TextUtils.isEmpty(activityName)) {
            Log.d(TAG+"launcherMainActivity activityName is empty");
            ProtobufUploadData.getInstance().uploadCustomErrInfo(TAG+"launcherMainActivity","activityName is empty");
            return;
        }
        try{
            Log.d(TAG+"jump to app packName:"+ SDKManager.getInstance().getApkPackageName());
            // Built like a launcher tap, with the MAIN action and the LAUNCHER category. NEW_TASK
            // lets the game start in a task of its own rather than on top of this activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(SDKManager.getInstance().getApkPackageName(), activityName);
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (Throwable err){
            // A failed start is logged and reported but not rethrown; callers still finish this
            // activity afterwards.
            err.printStackTrace();
            Log.d(TAG+"err msg:"+err.getMessage());
            ProtobufUploadData.getInstance().uploadCustomErrInfo(TAG+"launcherMainActivity",err);
        }

    }

    /**
     * Scans up to ten running tasks for one whose base activity class equals activityName. An
     * empty name, or any error from the lookup, gives false, which sends callers down the launch
     * path.
     */
    private boolean haveMainActivity(String activityName) {
        if (TextUtils.isEmpty(activityName)) {
            Log.d(TAG+"haveMainActivity activityName is empty");
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo task : runningTaskInfos) {
                if (task.baseActivity.getClassName().equals(activityName)) {
                    return true;
                }
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
        return false;
    }
}
