/*
 * Singleton entry point that the game calls for init, login, purchases, sharing, role and event
 * reporting, Activity lifecycle hooks and reward ads; each call is passed on to helper managers.
 * init must run first: it keeps the first Activity and waits for the server init result, the
 * privacy prompt and any update or bulletin dialog, all of which loop back into one callback. Only
 * the success branch of that callback sets `initialized`, which gates most other entry points.
 * login stores the Activity and callback that onLoginRsp later uses to finish verification,
 * restore purchases and open a deep-link page. The role methods persist the latest role to shared
 * preferences, and getActRoleInfo reads it back to build deep-link query strings.
 */
package com.jaltano.sdk.overseas.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.jaltano.sdk.overseas.BN_Application;
import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.buy.manager.BuyManager;
import com.jaltano.sdk.overseas.buy.manager.GooglePlayManager;
import com.jaltano.sdk.overseas.buy.manager.OneStoreManager;
import com.jaltano.sdk.overseas.buy.manager.SamsungPayManager;
import com.jaltano.sdk.overseas.buy.model.BuyOrderManager;
import com.jaltano.sdk.overseas.common.ConstantValue;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.common.util.AssetsUtils;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.data.LocalDataStore;
import com.jaltano.sdk.overseas.data.SdCardDataManager;
import com.jaltano.sdk.overseas.entity.AnalyticsInfo;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.entity.ProductInfo;
import com.jaltano.sdk.overseas.entity.ShareEntity;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.floatwidget.FloatWidgetView;
import com.jaltano.sdk.overseas.floatwidget.model.BindModel;
import com.jaltano.sdk.overseas.floatwidget.model.CafeGlinkModel;
import com.jaltano.sdk.overseas.floatwidget.model.NaverGameGlinkModel;
import com.jaltano.sdk.overseas.iapi.IAppStatus;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.PaymentRegionCallBack;
import com.jaltano.sdk.overseas.iapi.ProductCallBack;
import com.jaltano.sdk.overseas.login.iapi.LoginListener;
import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.login.model.FacebookLoginModel;
import com.jaltano.sdk.overseas.push.FirebaseMessagManager;
import com.jaltano.sdk.overseas.share.model.KaKaoShareModel;
import com.jaltano.sdk.overseas.statistics.BN_AnalyticsSDK;
import com.jaltano.sdk.overseas.statistics.FirebaseRemoteConfigSdk;
import com.jaltano.sdk.overseas.statistics.OsAppsFlyer;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.BulletinView;
import com.jaltano.sdk.overseas.view.GameSpiritFragment;
import com.jaltano.sdk.overseas.view.ShareActivitiesFragment;
import com.jaltano.sdk.overseas.view.UpdateView;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.jaltano.sdk.overseas.view.webview.WebFileType;
import com.jaltano.sdk.overseas.view.webview.WebViewManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK 业务实现类。
 * <p>
 * 该类采用单例模式实现，提供统一的初始化、登录、支付等操作接口。
 */
public class OverseasSDK implements IAppStatus, IAppStatus.GameInfo, IAppStatus.MaxAd, IAppStatus.Permission, IAppStatus.Update{

	/**
	 * 支付SDK类型
	 */
	private static final int SDK_GOOGLE_PAY = 0; // GooglePlay支付
	/**
	 * Internal store codes used only by the switches in onLoginRsp and buy. Payment type "1", "2"
	 * and "3" map to 0, 1 and 2; any other string leaves the local type at -1, which matches no
	 * case, so no store-specific step runs.
	 */
	private static final int SDK_ONE_STORE_PAY = 1; // OneStore支付
	private static final int SDK_SAMSUNG_PAY = 2; // SAMSUNG 支付

	/**
	 * Created eagerly when the class loads, so every caller shares this one object and all of its
	 * fields below.
	 */
	private static final OverseasSDK instance = new OverseasSDK();
	/**
	 * 获取 SDK 业务实现类的唯一实例。
	 *
	 * @return SDK 业务实现类的实例。
	 */
	public static OverseasSDK getInstance() {
		return instance;
	}
	/**
	 * Set to true only in the code 0 branch of init's inner callback. Nothing in this class sets
	 * it back, so logout leaves the SDK initialized and login can be called again without a new
	 * init.
	 */
	boolean initialized = false; // 标记SDK是否已完成初始化
	/**
	 * Also acts as the guard against repeated init: once it is non-null, later init calls only
	 * report the stored outcome. onLoginRsp, onLoginRoleInfo and saveRoleDataToSp open shared
	 * preferences through this Activity, so init must come before them.
	 */
	private Activity initActivity; // 用于初始化操作的Activity上下文

	/**
	 * Returns null until init has been called; saveRoleDataToSp and the deep-link code in
	 * onLoginRsp use the returned Activity without a null check.
	 */
	public Activity getInitActivity() {
		return initActivity;
	}

	public Activity getLoginActivity() {
		return loginActivity;
	}

	/**
	 * Set by login and used by onLoginRsp both as the thread target (runOnUiThread) and as the
	 * source of the payment type, so onLoginRsp requires a prior login call.
	 */
	private Activity loginActivity; // 用于登录操作的Activity上下文
	/**
	 * Holds the wrapper built by the latest login call. onLoginRsp sends its failure code 6
	 * through this wrapper rather than through its own callback argument, so the login caller sees
	 * the failure together with the login lifecycle marker.
	 */
	private ICallback loginCallBack;
	public ICallback getLoginCallBack() { return loginCallBack; }
	/**
	 * Set just before a share that first goes through Facebook login. onActivityResult clears it
	 * on the next result and sends that one result to the login handler instead of the share
	 * callback manager.
	 */
	private boolean fbSharePending = false; // 标记是否有待处理的Facebook分享
	/**
	 * Set in onStop and cleared in onResume. This pairs uploading online time on the way into the
	 * background with restarting the start time on the way back.
	 */
	private boolean appInBackground = false; // 标记应用是否在后台
	/**
	 * True from the moment a purchase is passed to BuyManager until BuyManager calls back. While
	 * it is true, a new buy call only shows a toast and does not invoke its callback.
	 */
	private boolean buyInProgress = false; // 标记是否正在进行支付操作
	@Override
	public void init(Activity activity, int sdk_game_amount_type, boolean debug, ICallback callback) {
		if (initActivity == null) {
			StatisticsReporter.getInstance().setLifecycle("init_begin");
			Log.d("init Start , Debug : " + debug);
			// 保存初始化用的activity
			initActivity = activity;

			// 获取游戏配置
			String versionName = SDKManager.getInstance().getChannelXml(activity, "BN_VERSION");
			// The version comes from the channel XML key "BN_VERSION" and is stored before any
			// analytics are reported.
			SDKManager.getInstance().setGameVersion(versionName);

			// Facebook and Firebase set-up share one try block, so a failure in either is reported
			// as an error and init continues. Facebook is initialized with the application
			// context, and only if it is not initialized yet.
			try {
				if (!FacebookSdk.isInitialized()) {
					FacebookSdk.sdkInitialize(BN_Application.getContext());
				}
				FirebaseApp.initializeApp(activity);
			} catch (Throwable e) {
				e.printStackTrace();
				StatisticsReporter.getInstance().uploadErrorInfo(e);
				ProtobufUploadData.getInstance().uploadCustomErrInfo("FB初始化-初始化异常", e);
			}

			// The order here matters for analytics: the start time and the opened-game event are
			// recorded first, then the analytics SDK is initialized before its activation event is
			// sent, and then the activation time is saved.
			WebFileType.getInstance().init();
			StatisticsReporter.recordStartTime();
			StatisticsReporter.getInstance().uploadOpenedGame(activity);

			// 数数统计初始化
			BN_AnalyticsSDK.getInstance().init(activity);
			// 数数统计 -- 激活
			BN_AnalyticsSDK.getInstance().activation();
			// 记录激活的时间
			MyCommon.saveActivationTimeInfo();
			// BuyManager is set up before the server init result arrives, while BuyOrderManager is
			// set up only after the privacy prompt inside the callback.
			BuyManager.getInstance().init(activity);
			Log.d("[OverseasSDK]:游戏主Activity为" + SdkInfo.getInstance().getBnGameActivity(activity));
			InitManager initManager = InitManager.getInstance();
			// InitManager calls this callback with the server's init code. The same object is also
			// handed to UpdateView and BulletinView as initStepCallback, so a dialog can run it
			// again with a new code. Each run shows the privacy prompt and repeats BuyOrderManager
			// init, login list setup, remote config init and the Kr-only init before it handles
			// the code.
			ICallback initCallback = new ICallback() {
				@Override
				public void onFinished(final int code, final JSONObject data) {
					StatisticsReporter.getInstance().setLifecycle("init_start_1");
					StatisticsReporter.getInstance().restoreOnlineTime(activity);
					// 判断是否为Samsung支付, 如果是则判断是否为测试环境
					if (SdkInfo.getInstance().getSdkPaymentType(activity).equals("3")) {
						SamsungPayManager.getInstance().applyTestMode(activity);
					}
					// 更新弹窗和公告弹窗结束后回到本回调
					final ICallback initStepCallback = this;
					// The branch below is chosen by the outer code and data, captured when
					// InitManager reported. They are declared final so this anonymous class can
					// read them.
					InitManager.showPrivacyPrompt(activity, null, new ICallback() {
						@Override
						public void onFinished(int privacyCode, JSONObject privacyData) {
							StatisticsReporter.getInstance().setLifecycle("privacy_end");
							// 内购初始化
							BuyOrderManager.getInstance().init(activity);
							InitManager.getInstance().setLoginList(AccountLoginHelper.getInstance().getLoginButtons(activity));
							InitManager.saveAgreeProtocol();

							FirebaseRemoteConfigSdk.getInstance().init(activity);

							// KR/C Cafe悬浮窗方法 初始化
							if (SdkInfo.getInstance().getSdkType(activity).equals("Kr")) {
								Log.d("Cafe Glink init Strat");
								NaverGameGlinkModel.getInstance().init(activity);
								CafeGlinkModel.getInstance().init(activity);
							}

							// 按初始化结果码处理
							if (code == 0) {
								// 成功的情况
								initialized = true;

								// 获取产品列表
								if (ProductInfo.getInstance().getContent().getList() == null || ProductInfo.getInstance().getContent().getList().size() <= 0) {
									Log.d("getProductList Start");
									OverseasSDK.getInstance().getProductList(activity, new ProductCallBack() {
										@Override
										public void onSuccess(String code, String msg, JSONArray data) {
											Log.d("[OverseasSDK]: getProductList Success");
										}

										@Override
										public void onFail(int code, String msg) {
											Log.d("[OverseasSDK]: getProductList Fail msg:" + msg);
										}
									});
								}

								BuyManager.getInstance().checkAppointmentUser(activity);
								StatisticsReporter.getInstance().setLifecycle("init_start_2");
								// The game receives 64 with the success text only after the
								// appointment-user check has been started, and between the two
								// lifecycle markers.
								callback.onFinished(64, MyCommon.jsonMsg(UIManager.getText("bn_os_init_success")));
								StatisticsReporter.getInstance().setLifecycle("init_end");
							} else if (code == 2) {
								// Passing initStepCallback lets the update dialog run this
								// callback again, which goes through the privacy prompt once more
								// before the next code is handled.
								new UpdateView(activity).showDialog(initStepCallback);
							} else if (code == 1) {
								BulletinView view = new BulletinView(activity);
								view.setCallBack(initStepCallback);
								view.showDialog();
							} else if (code == 65) {
								// The failure message comes from the server init data.
								callback.onFinished(
										65,
										MyCommon.jsonMsg(data.optString("msg")));
							}
						}
					});
				}
			};
			FirebaseMessagManager.getInstance().init(activity);
			// Push messaging is set up first; this call then starts the server request whose
			// result reaches initCallback.
			initManager.init(activity, initCallback);
		} else {
			// Reached on any repeat call, because initActivity was already stored on the first
			// call.
			if (initialized) {
				Log.d("init Success , no repeat init");
				callback.onFinished(64, MyCommon.jsonMsg(UIManager.getText("bn_os_init_success")));
			} else {
				Log.d("init fail , no repeat init");
				callback.onFinished(65, MyCommon.jsonMsg(UIManager.getText("bn_os_no_repeat_init")));
			}
		}
	}

	@Override
	public String getGameID() {
		Log.d("bnOS getGameID Success");
		// Passes through SDKManager's value; onUpdateRoleInfo compares the same getter to pick a
		// game-specific event.
		return SDKManager.getInstance().getGameID();
	}

	@Override
	public String getChannelID() {
		Log.d("bnOS getChannelID Success");
		return SDKManager.getInstance().getChannelID();
	}

	@Override
	public String getAppID() {
		Log.d("bnOS getAppID Success");
		return SDKManager.getInstance().getAppID();
	}

	@Override
	public boolean isShowGameSpiritButton() {
		// Returns true only when the init data field is exactly "1"; a null, missing or any other
		// value gives false.
		String gc = InitData.getInitData().getContent().getShowGameSpirit();
		boolean b = gc != null && gc.equals("1");
		Log.d("bnOS isShowGameSpiritButton : " + gc);
		return b;
	}

	@Override
	public void login(final Activity activity, final ICallback callback) {
		StatisticsReporter.getInstance().setLifecycle("login_begin");
		if (initialized) {

			loginActivity = activity;

			// Maps code 0 to the success marker, 2 to the cancel marker and any other code to the
			// failure marker, then forwards the code and data to the game unchanged.
			ICallback loginCallback = new ICallback() {
				@Override
				public void onFinished(int code, JSONObject data) {
					switch (code) {
						case 0:
							StatisticsReporter.getInstance().setLifecycle("login_end_success");
							break;
						case 2:
							StatisticsReporter.getInstance().setLifecycle("login_end_cancel");
							break;
						default:
							StatisticsReporter.getInstance().setLifecycle("login_end_fail");
							break;
					}
					callback.onFinished(code, data);
				}
			};
			// Replaced on every login call; onLoginRsp reports verification failures through
			// whichever wrapper was stored last.
			loginCallBack = loginCallback;
			// 检测是否存在自动登录数据
			boolean isAutoLogin = !TextUtils.isEmpty(AccountLoginHelper.getAutoLoginInfo("type"));
			if (isAutoLogin) {
				Log.d("[Login] , AutoLogin Start");
				AccountLoginHelper.autoLogin(activity, null, loginCallback);
			} else if (AccountLoginHelper.getInstance().getAllUsers().size() > 0) {
				AccountLoginHelper.startLogin(activity, "selectUser", null, loginCallback);
			} else {
				// 如果还不存在自动登录数据 检测在初始化接口返回数据中是否存在自动登录方式
				if (InitData.getInitData().getContent().getAuto_reg().equals("1")) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isAutoReg", true);
					AccountLoginHelper.autoLogin(activity, bundle, loginCallback);
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("hideBack", true);
					// SDK UI type 4 opens the plain "login" screen; every other UI type opens
					// "selectLogin".
					if (SDKManager.getInstance().getSdkUiType() == 4) {
						AccountLoginHelper.startLogin(activity, "login", bundle, loginCallback);
					} else {
						AccountLoginHelper.startLogin(activity, "selectLogin", bundle, loginCallback);
					}
				}
			}
		} else {
			Log.d("login Fail , no init");
			callback.onFinished(1, MyCommon.jsonMsg(UIManager.getText("bn_os_no_init")));
		}
	}

	@Override
	public void onLoginRsp(final String jsonRsp, final ICallback callback) {
		StatisticsReporter.getInstance().setLifecycle("rsp_begin");
		loginActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("onLoginRsp Start");
					// optJSONObject returns null when "content" or "data" is missing, so the
					// chained call throws. The outer catch then takes the logout path.
					JSONObject rspData = new JSONObject(jsonRsp).optJSONObject("content").optJSONObject("data");
					String accessToken = rspData.optString("accessToken");
					rspData.optString("userId");
					// The token is stored before the empty check, and the empty-token branch then
					// calls onLogout.
					UserInfo.getInstance().setToken(accessToken);

					if (TextUtils.isEmpty(accessToken)) {
						Log.d("onLoginRsp Fail , Token is null");
						// 注销账号
						UserInfo.getInstance().onLogout();
						loginCallBack.onFinished(6, MyCommon.jsonMsg("二次验证数据回传失败, 注销账号成功"));
						return;
					}

					Log.d("onLoginRsp Success");
					StatisticsReporter.getInstance().setLifecycle("rsp_end");
					callback.onFinished(7,
							MyCommon.jsonMsg(UIManager.getText("bn_os_user_vf_success")));
					StatisticsReporter.getInstance().checkRetentionEvents();
					// 记录最近登录的账号
					AccountLoginHelper.getInstance().saveUser("token", accessToken, "userName", UserInfo.getInstance().getUserName());
					FloatWidgetView.show(loginActivity);
					LoginManager2.getInstance().checkEmailBinding(UserInfo.getInstance().getUserName(), accessToken);

					// The payment type is mapped the same way as in buy. Unfinished purchases for
					// the matching store are then queried or restored, with false passed to each;
					// an unknown type skips this step.
					int type = -1;
					switch (SdkInfo.getInstance().getSdkPaymentType(loginActivity)) {
						case "1":
							type = SDK_GOOGLE_PAY;
							break;
						case "2":
							type = SDK_ONE_STORE_PAY;
							break;
						case "3":
							type = SDK_SAMSUNG_PAY;
							break;
						default:
							break;
					}

					switch (type) {
						case SDK_GOOGLE_PAY:
							// googleplay
							GooglePlayManager.getInstance().queryPurchases(false);
							break;
						case SDK_ONE_STORE_PAY:
							// onestore
							OneStoreManager.getInstance().restorePurchases(false);
							break;
						case SDK_SAMSUNG_PAY:
							// samsung
							SamsungPayManager.getInstance().queryPurchases(false);
							break;
					}

					// 上报session事件, 次留上报
					OsAppsFlyer.getInstance().uploadSecondDay();

					// Restarts the session start time after login, which is the same call onResume
					// makes when the app returns to the foreground.
					StatisticsReporter.recordStartTime();

					// 登陆用户后去获取产品列表
					if (ProductInfo.getInstance().getContent().getList() == null
							|| ProductInfo.getInstance().getContent().getList().size() <= 0) {
						OverseasSDK.getInstance().getProductList(loginActivity, new ProductCallBack() {
							@Override
							public void onSuccess(String code, String msg, JSONArray data) {
								Log.d("[OverseasSDK-onLoginRsp]:getProductList Success");
							}

							@Override
							public void onFail(int code, String msg) {
								Log.d("[OverseasSDK-onLoginRsp]:getProductList Fail");
							}
						});
					}

					// 发送DeepLink拉起事件
					try {
						// Runs only when SDKManager flagged a deep-link login and the init data
						// has at least one dl_url. The flag is cleared before the index is
						// checked, so an out-of-range index drops this deep link for good.
						// onLoginRoleInfo clears its own flag only when the index is in range.
						if (SDKManager.getInstance().isDeeplinkLogin()
								&& InitData.getInitData().getContent().getDl_url().length > 0) {
							// 标记当前无登录 DeepLink 通路
							SDKManager.getInstance().setDeeplinkLogin(false);
							Log.d("DeeplinkLogin jump");
							String dpUrl;
							// 获取角色信息
							String actRoleInfo = getActRoleInfo(getInitActivity(), UserInfo.getInstance().getUid());
							SharedPreferences prefs = initActivity.getSharedPreferences("deepLink_info", Context.MODE_PRIVATE);
							// 获取活动信息
							int dpIndex = prefs.getInt("actid", 0);
							// 清空离线存储
							SharedPreferences.Editor editor = prefs.edit();
							editor.remove("actid");
							editor.apply();
							// With two dl_url entries, an index of 2 or more leaves the Runnable
							// here, which skips both the page and the deep-link report.
							if (dpIndex > InitData.getInitData().getContent().getDl_url().length - 1) {
								Log.d("超出了 初始化接口的dp下标");
								return;
							} else {
								String basUrl = InitData.getInitData().getContent().getDl_url()[dpIndex];
								// A base URL that already contains "?" gets "&" before the role
								// query, and one without "?" gets "?". For example, "page?x=1"
								// becomes "page?x=1&role_id=…".
								dpUrl = basUrl + (basUrl.contains("?") ? "&" : "?") + actRoleInfo;
							}
							WebViewManager.getInstance().showFullScreeWebView(getInitActivity(), dpUrl);
							// 上报DeepLink
							String scheme = SDKManager.getInstance().getBnDpScheme();
							String host = SDKManager.getInstance().getBnDpHost();
							String path = SDKManager.getInstance().getBnDpPath();
							String query = SDKManager.getInstance().getBnDpParam();
							StatisticsReporter.getInstance().uploadDeepLink(
									initActivity,
									"DLACT",
									scheme, host, path,
									InitData.getInitData().getContent().getDl_url()[dpIndex], query
							);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						ProtobufUploadData.getInstance().uploadCustomErrInfo("onLoginRsp deeplink上报异常", e);
					}

				} catch (Throwable e) {
					e.printStackTrace();
					Log.d("onLoginRsp Fail , Data Analysis Error");
					// 注销账号
					UserInfo.getInstance().onLogout();
					loginCallBack.onFinished(6, MyCommon.jsonMsg("二次验证失败, 注销账号成功"));
					StatisticsReporter.getInstance().uploadErrorInfo(e);
				}
			}
		});
	}

	/**
	 * Builds the query string added to deep-link URLs. It looks up the role JSON that
	 * saveRoleDataToSp stored under the user id, falling back to the stored "lastUser" id when
	 * none is given. With uid "u1" and a stored {"rid":"r 1","sid":"s2"}, the result starts
	 * "role_id=r+1&user_id=u1&server_id=s2".
	 */
	public String getActRoleInfo(Activity activity, String lastUserId) {
		String info = "";
		try {
			SharedPreferences sharedPreferences = activity.getSharedPreferences("DlActRoleInfo", Context.MODE_PRIVATE);
			if (TextUtils.isEmpty(lastUserId)) {
				lastUserId = sharedPreferences.getString("lastUser", "");
			}
			Log.d("getActRoleInfo lastUserId=" + lastUserId);
			String str = sharedPreferences.getString(lastUserId, "");
			Log.d("getActRoleInfo str= " + str);
			String roleId = "";
			String serverId = "";
			// A user with no stored role still gets a query, with empty role_id and server_id
			// values.
			if (!TextUtils.isEmpty(str)) {
				JSONObject jsonObject = new JSONObject(str);
				roleId = jsonObject.optString("rid", "");
				serverId = jsonObject.optString("sid", "");
			}
			// 不管有没有角色记录，都拼接账号数据
			String token = UserInfo.getInstance().getToken();
			String deviceId = SDKManager.getInstance().getDeviceId();
			// Each value is URL-encoded as UTF-8. URLEncoder throws on a null value, such as a
			// missing token, and because info is assigned only here, the method then returns an
			// empty string.
			info = "role_id=" + URLEncoder.encode(roleId, "UTF-8")
					+ "&user_id=" + URLEncoder.encode(lastUserId, "UTF-8")
					+ "&server_id=" + URLEncoder.encode(serverId, "UTF-8")
					+ "&app_id=" + URLEncoder.encode(SdkInfo.getInstance().getAppID(activity), "UTF-8")
					+ "&access_token=" + URLEncoder.encode(token, "UTF-8")
					+ "&device_id=" + URLEncoder.encode(deviceId, "UTF-8");
		} catch (Throwable e) {
			e.printStackTrace();
			Log.d("getActRoleInfo err:" + e.getMessage());
		}
		return info;
	}

	@Override
	public void logout(Activity activity, ICallback callback) {
		if (initialized) {
			Log.d("logout Start");
			UserInfo.getInstance().onLogout();
			StatisticsReporter.getInstance().stopHeartbeat();
			callback.onFinished(21, MyCommon.jsonMsg(UIManager.getText("bn_os_logout_success")));
		} else {
			Log.d("logout Fail , no init");
			callback.onFinished(22,
					MyCommon.jsonMsg(UIManager.getText("bn_os_logout_fail") + " , " + UIManager.getText("bn_os_initialized")));
		}
	}
	@Override
	public void getProductList(Activity activity, ProductCallBack callBack) {
		if (initialized) {
			Log.d("getProductList Start");
			BuyManager.getInstance().queryProducts(callBack);
		} else {
			Log.d("getProductList Fail , no init");
			callBack.onFail(1001, UIManager.getText("bn_os_initialized"));
		}
	}

	@Override
	public void buy(Activity activity, HashMap<String, Object> orderInfo, ICallback callback) {
		int type = -1;
		switch (SdkInfo.getInstance().getSdkPaymentType(activity)) {
			case "1":
				type = SDK_GOOGLE_PAY;
				break;
			case "2":
				type = SDK_ONE_STORE_PAY;
				break;
			case "3":
				type = SDK_SAMSUNG_PAY;
				break;
			default:
				break;
		}

		// 检测是否为恢复购买中阻止调用buy
		switch (type) {
			case SDK_GOOGLE_PAY:  // Google Play 支付
				if (GooglePlayManager.getInstance().isRunRetryQuery()) {
					Log.d("[Google Play] : 恢复购买进行中, 请稍候重试");
					MyCommon.showText(activity, UIManager.getText("bn_os_buy_restore_progress"));
					return;
				}
				break;
			case SDK_ONE_STORE_PAY:  // One Store 支付
				if (OneStoreManager.getInstance().isRestoreInProgress()) {
					Log.d("[ONE store] : 恢复购买进行中, 请稍候重试");
					MyCommon.showText(activity, UIManager.getText("bn_os_buy_restore_progress"));
					return;
				}
				break;
			case SDK_SAMSUNG_PAY:  //Samsung 支付
				if (SamsungPayManager.getInstance().isRunRetryQuery()) {
					Log.d("[Samsung] : 恢复购买进行中, 请稍候重试");
					MyCommon.showText(activity, UIManager.getText("bn_os_buy_restore_progress"));
					return;
				}
				break;
			default:
				break;
		}

		// The toast path does not touch the callback, so a second buy while one is running gets no
		// result at all.
		if (buyInProgress) {
			MyCommon.showText(activity, UIManager.getText("bn_os_buy_progress"));

		} else {
			if (initialized) {
				if (!TextUtils.isEmpty(UserInfo.getInstance().getUid()) && !TextUtils.isEmpty(UserInfo.getInstance().getToken())) {
					if (orderInfo == null) {
						Log.d("buy Fail, orderInfo is null");
						callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_missing_parameter")));
						return;
					}
					Log.d("buy Start , orderInfo : " + orderInfo);
					// 支付进行中，结束后回调里复位
					buyInProgress = true;
					BuyManager.getInstance().buy(activity, orderInfo, new ICallback() {
						@Override
						public void onFinished(int code, JSONObject data) {
							buyInProgress = false;
							callback.onFinished(code, data);
						}
					});
				} else {
					Log.d("buy Fail , uid & token is null");
					callback.onFinished(33,
							MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail") + " , " + UIManager.getText("bn_os_user_info_error")));
				}
			} else {
				Log.d("buy Fail , no init");
				callback.onFinished(33,
						MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail") + " , " + UIManager.getText("bn_os_initialized")));
			}
		}

	}

	@Override
	public void exit(final Activity activity, final ICallback callback) {
		Log.d("exit Start");
		AccountLoginHelper.getInstance().handleBackPress(activity, new ICallback() {
			@Override
			public void onFinished(final int code, final JSONObject data) {
				if (code == 27) {
					StatisticsReporter.getInstance().uploadOnlineTime(activity);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (callback != null) {
									callback.onFinished(code, data);
								}
							} catch (Throwable e) {
								e.printStackTrace();
								StatisticsReporter.getInstance().uploadErrorInfo(e);
							}
						}
					}, 500);
				}
			}
		});
	}
	@Override
	public void isBindEmail(final Activity activity, final boolean onShowEmailDialog, final ICallback callback) {
		Log.d("isBindEmail Start , showPrompt : " + onShowEmailDialog);
		if (initialized) {
			final String lastUserId = UserInfo.getInstance().getUserName();
			String token = UserInfo.getInstance().getToken();
			if (!TextUtils.isEmpty(lastUserId) && !TextUtils.isEmpty(token)) {
				// Google、Facebook 和 Naver 登录方式默认为已绑定Email状态
				if (UserInfo.getInstance().getLoginType().equals("google")
						|| UserInfo.getInstance().getLoginType().equals("facebook")
						|| UserInfo.getInstance().getLoginType().equals("naver")
				) {
					Log.d("isBindEmail , Currently Facebook or Google LoginType");
					// 已获取绑定状态 回调
					callback.onFinished(9,
							MyCommon.jsonMsg(UIManager.getText("bn_os_tv_is_bind")));
					return;
				}
				BindModel.getInstance().queryBindStatus(lastUserId, token, new ICallback() {
					@Override
					public void onFinished(int code, JSONObject data) {
						// For a server code 1, a non-empty "mail" means bound. With no mail, a
						// non-empty third_info array also counts as bound, and only an empty or
						// missing one counts as unbound. Any other server code reports 16 with the
						// server-exception text.
						if (code == 1) {
							String mail = data.optJSONObject("content").optString("mail");
							JSONArray third_info = data.optJSONObject("content").optJSONArray("third_info");
							if (!TextUtils.isEmpty(mail)) {
								// 邮箱已绑定的情况，回调邮箱绑定信息
								Log.d("isBindEmail : true");
								callback.onFinished(9,
										MyCommon.jsonMsg(UIManager.getText("bn_os_tv_is_bind")));
							} else {
								if (third_info == null || third_info.length() == 0) {
									Log.d("isBindEmail : false , showPrompt : " + onShowEmailDialog);
									// When asked to show the prompt, the email dialog takes over
									// the game's callback, so the result comes from that dialog
									// instead of code 16.
									if (onShowEmailDialog) {
										// 邮箱没有绑定的情况，由SDK内部弹窗提示绑定，回调绑定结果
										Bundle bundle = new Bundle();
										bundle.putString("type", "isBindEmail");
										AccountLoginHelper.showEmailLogin(activity, bundle, callback);
									} else {
										// 邮箱没有绑定的情况，只回调邮箱未绑定
										callback.onFinished(16,
												MyCommon.jsonMsg(UIManager.getText("bn_os_tv_no_bind")));
									}
								} else {
									Log.d("isBindThirdAccount : true");
									callback.onFinished(9,
											MyCommon.jsonMsg(UIManager.getText("bn_os_tv_is_bind")));
								}
							}
						} else {
							Log.d("isBindEmail fail , Data Analysis Error");
							callback.onFinished(16,
									MyCommon.jsonMsg(UIManager.getText("bn_os_server_exception")));
						}
					}
				});
			} else {
				Log.d("isBindEmail fail , userName or token is null");
				callback.onFinished(16,
						MyCommon.jsonMsg(UIManager.getText("bn_os_user_info_error")));
			}
		} else {
			Log.d("isBindEmail fail , no init");
			callback.onFinished(16,
					MyCommon.jsonMsg(UIManager.getText("bn_os_initialized")));
		}
	}

	// 分享链接
	public void onFacebookShareLink(final Activity activity, final ShareEntity.FBShare share, final ICallback callback) {
		if (!initialized) {
			Log.d("onFacebookShareLink fail , no init");
			String msg = UIManager.getText("bn_os_initialized");
			callback.onFinished(18,
					MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail") + " , " + msg));
			return;
		}
		final String shareLink = InitData.getInitData().getContent().getFb_share_link();
		if (TextUtils.isEmpty(shareLink)){
			Log.d("onFacebookShareLink fail , shareLink is null");
			UIManager.getText("bn_os_initialized");
			callback.onFinished(18,
					MyCommon.jsonMsg(UIManager.getText("bn_os_share_text_not_exist")));
			return;
		}
		// The caller's entity is changed in place: its link is overwritten with the server link
		// before the share starts.
		share.setShareLink(shareLink);
		// Set before the login starts so that onActivityResult sends the login's activity result
		// to FacebookLoginModel's login handler.
		fbSharePending = true;
		FacebookLoginModel.getInstance().loginWithActivity(activity, new LoginListener() {
			@Override
			public void onLoginSuccess(String token, String name, String userId, String msg) {
				Log.d("[Facebook] onFacebookShareLink Login Success");
				FacebookLoginModel.getInstance().shareLinkEntity(activity, share, callback);
			}

			@Override
			public void onLoginCancel() {
				Log.d("[Facebook] onFacebookShareLink Login Cancel");
				callback.onFinished(18,
						MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
			}

			@Override
			public void onLoginFail(String msg) {
				Log.d("[Facebook] onFacebookShareLink Login Fail , Msg : " + msg);
				FacebookLoginModel.getInstance().shareLinkEntity(activity, share, callback);
			}
		});

	}

	@Override
	public void onFacebookShare(final Activity activity, final ICallback callback) {
		if (!initialized) {
			Log.d("onFacebookShare fail , no init");
			String msg = UIManager.getText("bn_os_initialized");
			callback.onFinished(18,
					MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail") + " , " + msg));
			return;
		}
		final String shareLink = InitData.getInitData().getContent().getFb_share_link();
		if (TextUtils.isEmpty(shareLink)){
			Log.d("onFacebookShare fail , shareLink is null");
			UIManager.getText("bn_os_initialized");
			callback.onFinished(18,
					MyCommon.jsonMsg(UIManager.getText("bn_os_share_text_not_exist")));
			return;
		}
		fbSharePending = true;
		// 需要登录
		FacebookLoginModel.getInstance().loginWithActivity(activity, new LoginListener() {
			@Override
			public void onLoginSuccess(String token, String name, String userId, String msg) {
				Log.d("[Facebook] FacebookShare Login Success");
				FacebookLoginModel.getInstance().shareLinkUrl(activity,shareLink,callback);
			}

			@Override
			public void onLoginCancel() {
				Log.d("[Facebook] FacebookShare Login Cancel");
				callback.onFinished(18,
						MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
			}

			@Override
			public void onLoginFail(String msg) {
				Log.d("[Facebook] FacebookShare Login Fail , Msg : " + msg);
				// 登录失败也继续分享
				FacebookLoginModel.getInstance().shareLinkUrl(activity,shareLink,callback);
			}
		});
	}

	@Override
	public void onFacebookShareApi(final Activity activity,
								   final HashMap<String, List<String>> data,
								   final ICallback callback) {
		if (!initialized) {
			Log.d("onFacebookShare fail , no init");
			String msg = UIManager.getText("bn_os_initialized");
			callback.onFinished(18,
					MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail") + " , " + msg));
			return;
		}

		fbSharePending = true;
		// 需要登录
		FacebookLoginModel.getInstance().loginWithActivity(activity, new LoginListener() {
			@Override
			public void onLoginSuccess(String token, String name, String userId, String msg) {
				Log.d("[Facebook] FacebookShare Login Success");
				FacebookLoginModel.getInstance().sharePhoto(activity,data,callback);
			}

			@Override
			public void onLoginCancel() {
				Log.d("[Facebook] FacebookShare Login Cancel");
				callback.onFinished(18,
						MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
			}

			@Override
			public void onLoginFail(String msg) {
				Log.d("[Facebook] FacebookShare Login Fail , Msg : " + msg);
				// share FB Photo
				FacebookLoginModel.getInstance().sharePhoto(activity,data,callback);
			}
		});
	}

    /**
     * Image share used by onBnShareApi. Unlike the other Facebook shares, a failed login reports
     * 18 here instead of sharing anyway.
     */
    private void onFbShareApi(final Activity activity,
							  final ShareEntity.FBShare share,
							  final ICallback callback) {
        if (!initialized) {
            Log.d("onFacebookShare fail , no init");
            String msg = UIManager.getText("bn_os_initialized");
            callback.onFinished(18,
                    MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail") + " , " + msg));
            return;
        }

        fbSharePending = true;
        // 需要登录
        FacebookLoginModel.getInstance().loginWithActivity(activity, new LoginListener() {
            @Override
            public void onLoginSuccess(String token, String name, String userId, String msg) {
                Log.d("[Facebook] FacebookShare Login Success");
                FacebookLoginModel.getInstance().shareImage(activity,share,callback);
            }

            @Override
            public void onLoginCancel() {
                Log.d("[Facebook] FacebookShare Login Cancel");
                callback.onFinished(18,
                        MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
            }

            @Override
            public void onLoginFail(String msg) {
                Log.d("[Facebook] FacebookShare Login Fail , Msg : " + msg);
                callback.onFinished(18,
                        MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
            }
        });
    }

	// 分享好友
	private void onFacebookeShareToFriends(final Activity activity,final ShareEntity.FBShare share,final ICallback callback) {
		if (!initialized) {
			Log.d("onFacebookShare fail , no init");
			String msg = UIManager.getText("bn_os_initialized");
			callback.onFinished(18,
					MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail") + " , " + msg));
			return;
		}
		FacebookLoginModel.getInstance().shareToFriends(activity, share, callback);
	}
	// 分享点赞
	private void onFacebookShareLike(final Activity activity, final ICallback callback) {
		if (!initialized) {
			Log.d("onFacebookShare fail , no init");
			String msg = UIManager.getText("bn_os_initialized");
			callback.onFinished(18,
					MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail") + " , " + msg));
			return;
		}
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("share_type", "fbShareGameWeb");
		if (InitData.getInitData().getContent().getFb_share_homepage() == null){
			Log.d("getFb_share_homepage is null init not respone");
			resultMap.put("msg",UIManager.getText("bn_os_share_text_not_exist"));
			callback.onFinished(18,MyCommon.getJSONForMap(resultMap));
			return;
		}
		String page_id = InitData.getInitData().getContent().getFb_share_homepage().getPage_id();
		String page_url = InitData.getInitData().getContent().getFb_share_homepage().getPage_url();
		try {
			if (page_id.isEmpty() && page_url.isEmpty()) {
				Log.d("onFacebookShare fail ,fb share home page is Empty");
				resultMap.put("msg",UIManager.getText("bn_os_share_text_not_exist"));
				callback.onFinished(18,MyCommon.getJSONForMap(resultMap));
				return;
			}
			if (!page_id.isEmpty()) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("fb://page/" + page_id)));
				BN_AnalyticsSDK.getInstance().startShare("fbShare");
				resultMap.put("msg", UIManager.getText("bn_os_share_success"));
				callback.onFinished(17, MyCommon.getJSONForMap(resultMap));
			} else {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(page_url)));
				BN_AnalyticsSDK.getInstance().startShare("fbShare");
				resultMap.put("msg", UIManager.getText("bn_os_share_success"));
				callback.onFinished(17, MyCommon.getJSONForMap(resultMap));
			}
			// 上报分享成功
			BN_AnalyticsSDK.getInstance().shareSuccess("fbShare");
		} catch (Throwable e) {
			if (!page_url.isEmpty()) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(page_url)));
				BN_AnalyticsSDK.getInstance().startShare("fbShare");
				resultMap.put("msg", UIManager.getText("bn_os_share_success"));
				callback.onFinished(17, MyCommon.getJSONForMap(resultMap));
				BN_AnalyticsSDK.getInstance().shareSuccess("fbShare");
			} else {
				resultMap.put("msg", UIManager.getText("bn_os_share_fail"));
				callback.onFinished(18, MyCommon.getJSONForMap(resultMap));
			}
		}
	}
	
	@Override
	public void onFacebookShareApi(final Activity activity, int type, final HashMap<String, List<String>> data, final ICallback callback) {
		if (!initialized) {
			Log.d("onFacebookShare fail , no init");
			String msg = UIManager.getText("bn_os_initialized");
			callback.onFinished(18,
					MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail") + " , " + msg));
			return;
		}

		if(type == BN_Platform.FB_SHARE_LINK){
			onFacebookShare(activity,callback);
		}else if (type == BN_Platform.FB_LIKE){
			onFacebookShareLike(activity, callback);
		}else if (type == BN_Platform.FB_SHARE_IMG){
			onFacebookShareApi(activity,data,callback);
		}
	}

	@Override
	public void showGameSpirit (Activity activity) {
		Log.i("showGameSpirit Start");
		GameSpiritFragment fragment = new GameSpiritFragment();
		fragment.disableBackPress(true);
		fragment.setFullScreen(true);
		fragment.setFlagFullScreen(true);
		fragment.setDialogBackgroundColor(android.R.drawable.screen_background_dark_transparent);
		fragment.setViewType("floatView");
		fragment.show(activity.getFragmentManager(), "floatView");
	}

	@Override
    public void onBnShareApi(final Activity activity,
			                 final ShareEntity shareEntityInfo,
							 final ICallback callback) {
    	//分享类型
    	if (shareEntityInfo == null) {
    		callback.onFinished(18,
					MyCommon.jsonMsg(UIManager.getText("bn_os_share_text_not_exist")));
    		return;
		}
		if (!initialized) {
			Log.d("onFacebookShare fail , no init");
			String msg = UIManager.getText("bn_os_initialized");
			callback.onFinished(18,
					MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail") + " , " + msg));
			return;
		}
		Map<String, Object> resultMap = new HashMap<>();
		// The share_type is read from the Facebook entity for every platform, so the map sent with
		// any 18 result carries it.
		resultMap.put("share_type", shareEntityInfo.getFbShare().getShareType());
    	//分享平台
		if (shareEntityInfo.getPlatform().equals("fbShare")) {
			Log.d("onBnShareApi : 分享到FB");
			ShareEntity.FBShare share = shareEntityInfo.getFbShare();
			if (share != null &&
					share.getShareType().equals("fbShareImg")){
				//是否存在facebook --- 1是存在 0是没有
				String isExistFaceBook = InitData.getInitData().getContent().getIs_exist_fb();
				// Only an explicit "0" from the server skips the installed-app check. A null, "1"
				// or any other value requires the package "com.facebook.katana", and reports 18
				// with the update-app text when it is missing.
				if (!"0".equals(isExistFaceBook)) {
					//是否安装facebook应用
					if (!MyCommon.isInstalledApp(activity, "com.facebook.katana")) {
						Log.d("分享FB失败, 未安装App");
						resultMap.put("msg", UIManager.getText("bn_os_need_update_app"));
						callback.onFinished(18, MyCommon.getJSONForMap(resultMap));
						return;
					}
				}
				onFbShareApi(activity, share,callback);
			} else if (share != null &&
					share.getShareType().equals("fbShareUrl")){
				//是否存在facebook --- 1是存在 0是没有
				String isExistFaceBook = InitData.getInitData().getContent().getIs_exist_fb();
				if (!"0".equals(isExistFaceBook)) {
					//是否安装facebook应用
					if (!MyCommon.isInstalledApp(activity, "com.facebook.katana")) {
						Log.d("分享FB失败, 未安装App");
						resultMap.put("msg", UIManager.getText("bn_os_need_update_app"));
						callback.onFinished(18, MyCommon.getJSONForMap(resultMap));
						return;
					}
				}
				onFacebookShareLink(activity,share,callback);
			} else if (share != null &&
					share.getShareType().equals("fbShareGameWeb")){
				// The like route ignores the entity and reads everything from init data.
				onFacebookShareLike(activity,callback);
			} else if (share != null &&
					share.getShareType().equals("fbShareFriend")){
				onFacebookeShareToFriends(activity,share,callback);
			}
			else {
				Log.d("分享FB 没有选择对应的分享类型（分享链接，分享图片，分享FB游戏主页点赞）");
				resultMap.put("msg", UIManager.getText("bn_os_select_a_platform_to_post"));
				callback.onFinished(18, MyCommon.getJSONForMap(resultMap));
			}

		} else if (shareEntityInfo.getPlatform().equals("kakaoShare")) {
    		Log.d("onBnShareApi : 分享到KAKAO");
			ShareEntity.KaKoShare share = shareEntityInfo.getKaKoShare();
			// Only "kakaoShareLink" is handled; any other KaKao share type reports 18.
			if (share.getShareType().equals("kakaoShareLink")) {
				KaKaoShareModel.getInstance().shareKaKao(activity,share,callback);
			} else {
				Log.d("分享KaKao 没有选择对应的分享类型（分享链接）");
				resultMap.put("msg", UIManager.getText("bn_os_select_a_platform_to_post"));
				callback.onFinished(18, MyCommon.getJSONForMap(resultMap));
			}
		} else {
			Log.d("没有传对应分享平台类型");
			resultMap.put("msg", UIManager.getText("bn_os_select_a_platform_to_post"));
			callback.onFinished(18, MyCommon.getJSONForMap(resultMap));
		}
    }

	@Override
	public void onUploadCreateRole(final Activity activity, final HashMap<String, Object> roleInfo) {
		Log.d("onUploadCreateRole Start : " + roleInfo);
		BN_AnalyticsSDK.getInstance().creatRole(new AnalyticsInfo());
		SDKManager.getInstance().setRole_info(roleInfo);
		LocalDataStore.getInstance().saveRoleInfo(UserInfo.getInstance().getLoginType(), roleInfo);
	}

	@Override
	public void onLoginRoleInfo(final Activity activity, final HashMap<String, Object> roleInfo) {
		Log.d("onLoginRoleInfo Start : " + roleInfo);
		StatisticsReporter.getInstance().setLifecycle("game_begin");
		// 角色数据上报
		StatisticsReporter.getInstance().uploadLoginInfo(activity,roleInfo);
		// 当前角色数据做持久化存储
		saveRoleDataToSp(roleInfo);
		SDKManager.getInstance().setRole_info(roleInfo);
		// 发送DeepLink拉起事件
		try {
			if (SDKManager.getInstance().isDeeplinkGame()
					&& InitData.getInitData().getContent().getDl_url().length > 0) {
				// 发送DeepLink角色或活动
				Log.d("onLoginRoleInfo DeeplinkGame jump");
				String dpUrl;
				// 获取角色信息
				String actRoleInfo = getActRoleInfo(activity, UserInfo.getInstance().getUid());
				// Uses initActivity's preferences, so init must have run first; any exception here
				// is caught and uploaded as a custom error.
				SharedPreferences prefs = initActivity.getSharedPreferences("deepLink_info", Context.MODE_PRIVATE);
				// 获取活动信息
				int dpIndex = prefs.getInt("actid", 0);
				// 清空离线存储
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove("actid");
				editor.apply();
				// Unlike onLoginRsp, the game deep-link flag is cleared only when the index is
				// valid. An out-of-range index skips the page, but "actid" has already been
				// removed.
				if (dpIndex < InitData.getInitData().getContent().getDl_url().length) {
					// 重置DeepLink通路
					SDKManager.getInstance().setDeeplinkGame(false);
					String basUrl = InitData.getInitData().getContent().getDl_url()[dpIndex];
					dpUrl = basUrl + (basUrl.contains("?") ? "&" : "?") + actRoleInfo;
					WebViewManager.getInstance().showFullScreeWebView(activity, dpUrl);
					// 上报DeepLink
					String scheme = SDKManager.getInstance().getBnDpScheme();
					String host = SDKManager.getInstance().getBnDpHost();
					String path = SDKManager.getInstance().getBnDpPath();
					String query = SDKManager.getInstance().getBnDpParam();
					StatisticsReporter.getInstance().uploadDeepLink(
							initActivity,
							"DLACT",
							scheme, host, path,
							InitData.getInitData().getContent().getDl_url()[dpIndex], query
					);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			ProtobufUploadData.getInstance().uploadCustomErrInfo("onLoginRoleInfo deeplink 异常", e);
		}

		LocalDataStore.getInstance().saveRoleInfo(UserInfo.getInstance().getLoginType(), roleInfo);

		// 上报RoleID
		JSONObject roleInfoObject = new JSONObject(roleInfo);
		BuyManager.getInstance().updateRole(
				activity,
				roleInfoObject.optString("rid"),
				roleInfoObject.optString("sid")
		);
	}

	@Override
	public void onUpdateRoleInfo(final Activity activity, final HashMap<String, Object> roleInfo) {
		Log.d("onUpdateRoleInfo Start : " + roleInfo);
		StatisticsReporter.getInstance().uploadRoleInfo(activity, roleInfo);
		SDKManager.getInstance().setRole_info(roleInfo);

		// 解析角色数据，用户角色等级事件上报
		if(roleInfo.containsKey("rl") && roleInfo.get("rl")!=null){
			String roleLevel=roleInfo.get("rl").toString();
			String roleVip = roleInfo.get("vl") != null ? roleInfo.get("vl").toString() : "";
			AnalyticsInfo roleInfoData = new AnalyticsInfo();
			roleInfoData.role.roleLevel = roleLevel;
			roleInfoData.role.vipLevel = roleVip;
			BN_AnalyticsSDK.getInstance().levelUp(roleInfoData);
			// For this single game ID, an extra event named "vip_level" plus the "vl" value is
			// sent. For example, "vl" 3 gives "vip_level3", and a missing "vl" gives just
			// "vip_level".
			if(SDKManager.getInstance().getGameID().equals("220000034")){
				BN_AnalyticsSDK.getInstance().customEvent("vip_level"+roleVip, new HashMap<String, Object>());
			}
		}

		LocalDataStore.getInstance().saveRoleInfo(UserInfo.getInstance().getLoginType(), roleInfo);
	}

	/**
	 * Stores the role JSON in "DlActRoleInfo" under the current uid, and records that uid as
	 * "lastUser", so getActRoleInfo can find the role with or without an explicit user id. A null
	 * map returns early, and any other failure is only printed.
	 */
	private void saveRoleDataToSp(HashMap<String, Object> roleInfo) {

		if (roleInfo == null) {
			Log.d("saveRoleDataToSp: userInfo is null");
			return;
		}
		try {
			JSONObject json = new JSONObject(roleInfo);
			Log.d("saveRoleDataToSp str=" + json.toString());
			SharedPreferences prefs = getInitActivity().getSharedPreferences("DlActRoleInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("lastUser", UserInfo.getInstance().getUid());
			editor.putString(UserInfo.getInstance().getUid(), json.toString()); // 实际上为最新一次登录的用户信息持久化存储，若为同一用户则覆盖原有信息
			editor.apply(); // 异步写入
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the role and server names into a preferences file named after the user name. String
	 * concatenation turns a missing "rn" or "sn" into the text "null".
	 */
	private void saveSWChannelRoleDataToSp(HashMap<String, Object> roleInfo) {
		String rolename = "" + roleInfo.get("rn");
		String servername = "" + roleInfo.get("sn");
		SharedPreferences prefs = getInitActivity().getSharedPreferences(UserInfo.getInstance().getUserName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("rolename", rolename);
		editor.putString("servername", servername);
		editor.apply();
	}

	@Override
	public void onBuyItem(final Activity activity, final HashMap<String, Object> data, final HashMap<String, Object> roleInfo) {
		Log.d("onBuyItem Start : " + data);
	}

	@Override
	public void onCustomEvent(final Activity activity,
							  final String eventName,
							  final HashMap<String, Object> eventValues) {
		Log.d("onCustomEvent Start : eventName : " + eventName + " , eventValues : " + eventValues);
		onCustomEvent(activity, eventName, eventValues, 0);
	}

	@Override
	public void onCustomEvent(final Activity activity,
							  final String eventName,
							  final HashMap<String, Object> eventValues,
							  int uploadCount) {
		Log.d("CustomEvent uploadCount:" + uploadCount);
		// 判断外部传入uploadCount为负数输出报错信息，并不进行上报
		if (uploadCount < 0) {
			Log.d("onCustomEvent  uploadCount 不能为负数");
			return;
		}
		String gameConfigContent = AssetsUtils.getInstance().getAssetsJsonFile("game_config.json");
		String role = BN_Platform.userInfo != null && BN_Platform.userInfo.containsKey("rid") ?
				BN_Platform.userInfo.get("rid").toString() : "";
		if (TextUtils.isEmpty(gameConfigContent)) {
			Log.d("[OverseasSDK]:没有配置文件，进行普通打点上报");
			customEventToNormal(eventName, eventValues, role, uploadCount);
		} else {
			Log.d("[OverseasSDK]:有配置文件，进行配置文件打点上报");
			configEvent(eventName, eventValues, uploadCount, gameConfigContent, role);
		}
	}

	/**
	 * Parses the config. An event listed under "custom_event" is reported by the config rules; any
	 * other event goes down the normal path with uploadCount. A missing "custom_event" object or
	 * bad JSON throws and is caught, so the event is dropped.
	 */
	public void configEvent(final String eventName,
							final HashMap<String, Object> eventValues,
							final int uploadCount,
							final String gameConfigContent,
							final String role) {
		try {
			JSONObject contetnJsonObject = new JSONObject(gameConfigContent);
			//自定义事件的object
			JSONObject eventConfigObject = contetnJsonObject.getJSONObject("custom_event").optJSONObject(eventName);

			if (eventConfigObject != null) {
				Log.d("[OverseasSDK]:该打点存在配置文件，准备进行配置文件打点，打点为：" + eventName);
				customEventForConfig(eventName, eventValues, role, contetnJsonObject, eventConfigObject);
			} else {
				Log.d("[OverseasSDK]:该打点不需要按配置文件打点 属于普通打点，打点为：" + eventName);
				customEventToNormal(eventName, eventValues, role, uploadCount);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies one config entry, whose "type" selects IS_DEL, IS_EXT or IS_SIMPLE. The stored count
	 * for this event and role is read first, and a non-numeric stored value throws, so nothing is
	 * reported. Missing "count" and "re_upload_index" default to 0.
	 */
	private void customEventForConfig(final String eventName,
									  final HashMap<String, Object> eventValues,
									  final String role,
									  final JSONObject contetnJsonObject,
									  final JSONObject eventConfigObject) {
		try {
			//custom_event下面的type
			String type = eventConfigObject.optString("type");
			int re_upload_index = eventConfigObject.optInt("re_upload_index");
			int count = eventConfigObject.optInt("count");
			//普通事件
			JSONArray eventAryJsonArray = eventConfigObject.optJSONArray("event_ary");
			// 配置中的时区未使用，日期固定按 GMT+09 计算
			contetnJsonObject.getJSONObject("config").optString("time_zoom");
			// 本地保存的该事件上报次数
			String expandString = SdCardDataManager.getInstance().getCustomEvent(eventName, "count", role.toString());
			Log.d("[OverseasSDK]customEventForConfig 当前SDCard保存上报次数：" + expandString + ", type: " + type);
			int expandSize = 0;
			if (!TextUtils.isEmpty(expandString)) {
				// 具体事件下的count
				expandSize = Integer.parseInt(expandString);
			}
			switch (type) {
				case ConstantValue.CustomEventType.IS_DEL:
					// A non-zero count needs a role. With count 0 the path runs even with an empty
					// role and stores its state under "".
					if (count != 0 && TextUtils.isEmpty(role)) {
						Log.d("role is null Pls create role");
						return;
					}
					// 本地保存的该事件上报日期，同一天内累加次数，否则重置
					String dateString = SdCardDataManager.getInstance().getCustomEvent(eventName, "date", role.toString());
					HashMap<String, Object> dateMap;
					Log.d("[OverseasSDK]customEventForConfig time:" + dateString + "/ todayTime:" + TimeUtil.getTimeZoomTime(ConstantValue.TimeZoom.KR_TIME_ZOOM));
					// Same-day calls add to the stored count, and a different date resets it. With
					// count 3 and event_ary [a,b,c,d], the first call of a day saves 1. The second
					// and third also report "b" and "c", and saving 2 and 3. The fourth reports no
					// extra event and saves 4. The event itself is reported on every call.
					if (dateString.equals(TimeUtil.getTimeZoomTime(ConstantValue.TimeZoom.KR_TIME_ZOOM))) {
						// 同一天内，次数未到上限时额外上报event_ary中对应的事件
						if (expandSize > 0 && expandSize < count && eventAryJsonArray != null) {
							BN_AnalyticsSDK.getInstance().customEvent(eventAryJsonArray.get(expandSize).toString(), eventValues);
						} else {
							Log.d("[OverseasSDK]:不上报额外事件, 当前次数：" + expandSize
									+ ", 上限次数: " + count + ", eventAry: " + eventAryJsonArray);

						}
					} else {
						Log.d("[OverseasSDK]:本地保存时间不一致 需要重置  本地保存时间：" + dateString + "当前时间：" + TimeUtil.getTimeZoomTime(ConstantValue.TimeZoom.KR_TIME_ZOOM));
						expandSize = 0;
					}
					// Saving and the main report need event_ary. Without it, nothing is reported,
					// and the stored count does not move. The saved "eventName" is the event_ary
					// entry at re_upload_index, not the event's own name.
					if (eventAryJsonArray != null) {
						dateMap = new HashMap<>();
						dateMap.put("eventName", eventAryJsonArray.get(re_upload_index));
						dateMap.put("date", TimeUtil.getTimeZoomTime(ConstantValue.TimeZoom.KR_TIME_ZOOM));
						dateMap.put("count", expandSize + 1 + "");
						SdCardDataManager.getInstance().saveCustomEvent(role, eventName, dateMap);
						//上报到事件名称的打点上
						BN_AnalyticsSDK.getInstance().customEvent(eventName, eventValues);
					}
					break;
				case ConstantValue.CustomEventType.IS_EXT:
					/**
					 * 额外上报 ext_event 里 re_upload_index 对应的事件
					 * */
					Log.d("[OverseasSDK]:配置文件打点 为:" + "isExt");
					JSONArray ext_event = eventConfigObject.optJSONArray("ext_event");
					// Sends event_ary[count] and then ext_event[re_upload_index], both with empty
					// value maps. optString returns "" for an index beyond an array, and that name
					// is still passed on.
					if (ext_event != null && ext_event.length() != 0) {
						if (eventAryJsonArray != null && eventAryJsonArray.length() != 0) {
							String ext_name_event = ext_event.optString(re_upload_index);
							//获取要上报的普通事件
							String normalEventName = eventAryJsonArray.optString(count);
							BN_AnalyticsSDK.getInstance().customEvent(normalEventName, new HashMap<String, Object>());
							BN_AnalyticsSDK.getInstance().customEvent(ext_name_event, new HashMap<String, Object>());
						}
					}
					break;

				case ConstantValue.CustomEventType.IS_SIMPLE:
					/**
					 * 普通打点
					 * */
					Log.d("[OverseasSDK]:配置文件打点 为:" + "simple");
					//获取要上报的普通事件
					if (eventAryJsonArray != null && eventAryJsonArray.length() != 0) {
						// Sends only event_ary[count] with an empty map. For example, count 2 with
						// [a,b,c] reports "c", and the caller's values are not sent.
						String normalEventName = eventAryJsonArray.optString(count);
						BN_AnalyticsSDK.getInstance().customEvent(normalEventName, new HashMap<String, Object>());
					}
					break;

				default:
					Log.d("[OverseasSDK]:配置文件未识别的类型");
					break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * A count of 0 reports every time. Otherwise uploadCount is a lifetime cap per event and role.
	 * With uploadCount 2, the first two calls report and save 1 and then 2, and the third finds 2
	 * and stops. The saved date is not read here, so the count never resets on this path.
	 */
	private void customEventToNormal(final String eventName,
									 final HashMap<String, Object> eventValues,
									 final String role,
									 int uploadCount) {
		try {
			//第一步判断如果uploadCount传入的为0直接进行上报到数数 不做任何的计数
			if (uploadCount == 0) {
				BN_AnalyticsSDK.getInstance().customEvent(eventName, eventValues);
				return;
			}

			//当前Event上报次数处理
			if (!TextUtils.isEmpty(role)) {
				String expandString = SdCardDataManager.getInstance().getCustomEvent(eventName, "count", role.toString());
				HashMap<String, Object> dateMap;
				int expandLong = 0;
				if (!TextUtils.isEmpty(expandString)) {
					expandLong = Integer.parseInt(expandString);
				}

				if (uploadCount > expandLong) {
					BN_AnalyticsSDK.getInstance().customEvent(eventName, eventValues);
					dateMap = new HashMap<>();
					dateMap.put("eventName", eventName);
					expandLong += 1;
					dateMap.put("count", expandLong + "");
					dateMap.put("date", TimeUtil.getTimeZoomTime(ConstantValue.TimeZoom.CN_TIME_ZOOM));
					SdCardDataManager.getInstance().saveCustomEvent(role, eventName, dateMap);
				} else {
					Log.d("本地记录上传数大于传入上传数,将不再上报");
				}
			} else {
				// Counted events need a role, so they are skipped before the game has reported
				// one.
				Log.d("role is null Pls create role");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Activity activity) {
		Log.d("onCreate Start");
	}

	@Override
	public void onStart(Activity activity) {
		Log.d("onStart Start");
	}

	/**
	 * When returning from the background, the start time restarts only if the app is in the
	 * foreground or its task is on top. Otherwise appInBackground stays set and a later resume
	 * tries again.
	 */
	@Override
	public void onResume(Activity activity) {
		Log.d("onResume Start");
		try {
			PermissionManager.getInstance().onResume(activity);
			if (appInBackground) {
				if (MyCommon.isAppOnForeground(activity) || MyCommon.isAppTaskOnTop(activity)) {
					Log.i("冰鸟SDK , 应用回到 前台");
					appInBackground = false;

					StatisticsReporter.recordStartTime();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			StatisticsReporter.getInstance().uploadErrorInfo(e);
		}
	}

	@Override
	public void onRestart(Activity activity) {
		Log.d("onRestart Start");
	}

	@Override
	public void onPause(Activity activity) {
		Log.d("onPause Start");
		// Pauses BuyManager's timer on every pause, whether or not the app is going to the
		// background.
		BuyManager.pauseTimer(activity);
	}

	@Override
	public void onStop(Activity activity) {
		Log.d("onStop Start");
		try {
			// Counts as background when the app is either not in the foreground or not on top of
			// its task, the opposite test to onResume. Online time is uploaded each time this is
			// true.
			if (!MyCommon.isAppOnForeground(activity) || !MyCommon.isAppTaskOnTop(activity)) {
				Log.i("冰鸟SDK , 应用进入 后台");
				appInBackground = true;

				StatisticsReporter.getInstance().uploadOnlineTime(activity);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			StatisticsReporter.getInstance().uploadErrorInfo(e);
		}
	}
	@Override
	public void onDestroy(Activity activity) {
		Log.d("onDestroy Start");
		try {
			// ONE store 反注册
			if (SdkInfo.getInstance().getSdkPaymentType(activity).equals("2")
					&& OneStoreManager.initialized) {
				OneStoreManager.getInstance().disconnect();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			StatisticsReporter.getInstance().uploadErrorInfo(e);
		}
	}
	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		Log.d("onNewIntent Start");
	}
	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		Log.d("onWindowFocusChanged Start");
	}
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult Start");

		try {
			// FB登录回调
			if (fbSharePending) {
				fbSharePending = false;
				FacebookLoginModel.getInstance().onLoginActivityResult(requestCode, resultCode, data);
			} else {
				// 分享回调
				FacebookLoginModel facebookLoginModel = FacebookLoginModel.getInstance();
				try {
					if (facebookLoginModel.shareCallbackManager != null) {
						Log.d("[Facebook] Share onActivityResult Start");
						facebookLoginModel.shareCallbackManager.onActivityResult(requestCode, resultCode, data);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					StatisticsReporter.getInstance().uploadErrorInfo(e);
				}
			}

			// ONE store 回调
			if (SdkInfo.getInstance().getSdkPaymentType(activity).equals("2")) {
				OneStoreManager.getInstance().handleActivityResult(requestCode, resultCode, data);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			StatisticsReporter.getInstance().uploadErrorInfo(e);
		}

	}

	@Override
	public void showCafePlug() {
		if (!initialized) {
			Log.d("show Cafe Plug fail , no init");
			return;
		}
		Log.d("showCafePlug start");
		NaverGameGlinkModel.getInstance().showHome();
	}

	@Override
	public void jumpApp(Activity activity, String type) {
		if (!initialized) {
			Log.d("jumpApp fail, type: " + type + ", no init");
			return;
		}
		if (TextUtils.isEmpty(type) || activity == null) {
			Log.d("jumpApp fail, type: " + type + ", parameter can not be empty");
			return;
		}
		String cafeUrl = InitData.getInitData().getContent().getNaver_cafe_url();
		String gameUrl = InitData.getInitData().getContent().getNaver_game_url();
		if (type.equals("naver_cafe")) {
			if (TextUtils.isEmpty(cafeUrl)) {
				Log.d("jumpApp fail, type: " + type + ", url does not exist");
				return;
			}
			String str = "navercafe://cafe?cafeUrl="
					+ cafeUrl
					.replace("https://cafe.naver.com/", "")
					.replace("http://cafe.naver.com/", "")
					+ "&appId=" + SDKManager.getInstance().getApkPackageName();
			if (!MyCommon.openApp(activity, str)) {
				MyCommon.openBrowser(activity, cafeUrl);
			}
		} else if (type.equals("naver_game")) {
			if (TextUtils.isEmpty(gameUrl)) {
				Log.d("jumpApp fail, type: " + type + ", url does not exist");
				return;
			}
			Uri uri = Uri.parse(gameUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// The view intent is aimed at the framework's ResolverActivity, which lists the apps
			// that can open the URL instead of choosing one silently.
			intent.setClassName("android", "com.android.internal.app.ResolverActivity");
			activity.startActivity(intent);
		} else {
			Log.d("jumpApp fail, type: " + type + ", does not exist");
		}
	}

	@Override
	public void getCafeMemberCount(ICallback callback) {
		if (!initialized) {
			Log.d("show Cafe Plug fail , no init");
			return;
		}
		CafeGlinkModel.getInstance().getCafeMemberCount(callback);
	}

	@Override
	public void showGameActDialog(Activity activity) {
		if (!initialized) {
			Log.d("show ShareActDialog fail , no init");
			return;
		}
		Log.i("showShareArcDialog Start");
		ShareActivitiesFragment fragment = new ShareActivitiesFragment();
		fragment.disableBackPress(true);
		fragment.setFullScreen(true);
		fragment.setFlagFullScreen(true);
		fragment.setDialogBackgroundColor(android.R.drawable.screen_background_dark_transparent);
		fragment.setViewType("floatView");
		fragment.show(activity.getFragmentManager(), "floatView");
	}

	@Override
	public void getPaymentRegion(Context context , final PaymentRegionCallBack callBack) {
		try {
			BuyManager.queryPaymentRegion(context, callBack);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestRunPermission(final Activity activity, List<String> permissions, final ICallback callback) {
		try {
			PermissionManager.getInstance().onRequestRunPermission(
					activity,
					permissions,
					new ICallback() {
						@Override
						public void onFinished(int code, JSONObject data) {
							StatisticsReporter.getInstance().setLifecycle("permissions_end");
							callback.onFinished(code, data);
						}
					}
			);
		} catch (Throwable e) {
			e.printStackTrace();
			ProtobufUploadData.getInstance().uploadCustomErrInfo("onRequestRunPermission 方法异常", e);
		}
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		try {
			PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void preLoadRewardAd(Activity activity) {
		try {
			preLoadRewardAd(activity, UIManager.getText("reward_unit_id"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void preLoadRewardAd(Activity activity, String rewardUnitId) {
		try {
			com.jaltano.sdk.overseas.ad.MaxAd.getInstance().preLoadRewardedAd(activity, rewardUnitId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showRewardAd(Activity activity, HashMap<String, String> paramMap, ICallback callback) {
		try {
			showRewardAd(activity, UIManager.getText("reward_unit_id"), paramMap, callback);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showRewardAd(Activity activity, String rewardUnitId, HashMap<String, String> paramMap, ICallback callback) {
		try {
			com.jaltano.sdk.overseas.ad.MaxAd.getInstance().showRewardAd(activity, rewardUnitId, paramMap, callback);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
