/*
 * Bridges the game's script side to the BN_Platform SDK: static entry points forward activity
 * lifecycle events, and account, payment, role and exit requests are posted to the UI thread
 * before they reach the platform. Platform results come back through ICallback and are turned into
 * status codes that UserSdkHelper delivers to the Lua functions registered with registerLuaFunc.
 * For this reason registerLuaFunc has to run before login or payGold, or their results reach no
 * script. onCreate starts the chain by creating the platform and then requesting runtime
 * permissions, and init only follows when that request reports code 66.
 */
package com.lanvelor.userSdk;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.iapi.ICallback;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSdk{
	/**
	 * Filled by getInfo from manifest meta-data; the initial values are returned only if the
	 * package lookup fails.
	 */
	private static String channel = "";
	private static String subChannel = "0";
	private static String pfName = "";
	private static final String TAG="User";
	private static boolean isFront = false;

	/*对外接口部分*/
	
	public static void onCreate(Bundle bundle)
	{
		BN_Platform.getInstance().onCreate(Cocos2dxHelper.getActivity());
		Log.d(TAG, "onCreate========");
	    onGLCreated();
	}
	/**
	 * Called from onCreate; init runs only inside the permission callback, so it waits for the
	 * permission request to finish, and any code other than 66 leaves init uncalled.
	 */
	public static void onGLCreated(){
			Log.d(TAG, "tgh onGLCreated========");
		BN_Platform.getInstance().onRequestRunPermission(Cocos2dxHelper.getActivity(),null, new ICallback() {
			@Override
			public void onFinished(int i, JSONObject jsonObject) {
				Log.d(TAG, "onRequestRunPermission onFinished========"+i+"  data==="+jsonObject);
				if (i == 66) {
					// The literal 6 and the true flag go unchanged to the platform's init, whose
					// result is only logged.
					BN_Platform.getInstance().init(Cocos2dxHelper.getActivity(), 6, true, new ICallback() {
						@Override
						public void onFinished(int code, final JSONObject data) {
							Log.d(TAG, "init onFinished========"+code+"  data==="+data);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Each lifecycle hook from here down hands the current Cocos2dx activity to the matching
	 * BN_Platform method, so the host activity has to call them in step with its own lifecycle.
	 */
	public static void onStart()
	{
		 BN_Platform.getInstance().onStart(Cocos2dxHelper.getActivity());
	}
	
	public static void onRestart()
	{
		 BN_Platform.getInstance().onRestart(Cocos2dxHelper.getActivity());
	}
	
	public static void onResume()
	{
		 BN_Platform.getInstance().onResume(Cocos2dxHelper.getActivity());
	}

    public static void onPause()
    {
       BN_Platform.getInstance().onPause(Cocos2dxHelper.getActivity());
    }

    public static void onStop()
    {
    	BN_Platform.getInstance().onStop(Cocos2dxHelper.getActivity());
        
    }

    public static void onDestroy()
    {
    	 BN_Platform.getInstance().onDestroy(Cocos2dxHelper.getActivity());
    }

	public static void notifyBackBefore() {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {

			}
		});
	}

	public static void notifyFCM(String token) {
		
	}

	 public static void onWindowFocusChanged(boolean hasFocus)
	 {
		 BN_Platform.getInstance().onWindowFocusChanged(Cocos2dxHelper.getActivity(), hasFocus);
	 }

	 public static void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		 BN_Platform.getInstance().onActivityResult(Cocos2dxHelper.getActivity(), requestCode, resultCode, data);
	 }
	 
	 public static void onNewIntent(Intent intent)
	 {
	    BN_Platform.getInstance().onNewIntent(Cocos2dxHelper.getActivity(), intent);
	 }
	 
	 public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	 {
	     BN_Platform.getInstance().onRequestPermissionsResult(Cocos2dxHelper.getActivity(), requestCode, permissions, grantResults);
	 }

	 /**
	  * Delegates to UserSdkHelper, which releases any previously registered handles before it
	  * stores these.
	  */
	 public static void registerLuaFunc(int loginFuncId, int switchFuncId, int payFuncId, int logoutFuncId)
	{
		UserSdkHelper.registerLuaFunc(loginFuncId, switchFuncId, payFuncId, logoutFuncId);
	}
	
	 /**
	  * Returns a JSON string with channel, subChannel and pfName read from manifest meta-data. A
	  * missing key becomes the text "null" through String.valueOf, and a failed package lookup
	  * leaves the fields at their previous values. Returns null only when building the JSON fails.
	  */
	 public static String getInfo()
	 {
		JSONObject object = new JSONObject();
		try {
			try {
				ApplicationInfo appInfo = Cocos2dxHelper.getActivity().getPackageManager()
						.getApplicationInfo(Cocos2dxHelper.getActivity().getPackageName(), PackageManager.GET_META_DATA);
				channel = String.valueOf(appInfo.metaData.get("hd_channel"));
				subChannel = String.valueOf(appInfo.metaData.get("hd_subChannel"));
				pfName = String.valueOf(appInfo.metaData.get("hd_pfName"));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
				object.put("channel", channel);
				object.put("subChannel", subChannel);
				object.put("pfName", pfName);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
		}
		return object.toString();
	 }
	 
	public static void login()
	{
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
				BN_Platform.getInstance().login(Cocos2dxHelper.getActivity(), new ICallback() {
                    @Override
                    public void onFinished(int code, final JSONObject data) {
                        // Only code 0 reaches the login callback; code 2 does nothing, codes 5 and
                        // 6 reach the logout callback, and any other code is dropped.
                        if (code == 0) {
                            // On success the SDK's data gets the game, channel and app ids added
                            // before it goes to Lua.
                            String gameID = BN_Platform.getInstance().getGameID();//gameid
                            String channelID = BN_Platform.getInstance().getChannelID();//渠道号
                            String appID = BN_Platform.getInstance().getAppID();//游戏appid
                            try {
                                data.put("gameID", gameID);
                                data.put("channelID", channelID);
                                data.put("appID", appID);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            try {
                                // A copy is passed because onLogin adds a status field to the
                                // object it receives, which would otherwise land in the SDK's own
                                // data object.
                                UserSdkHelper.onLogin(UserSdkHelper.LOGIN_RESULT_SUCCESS, new JSONObject(data.toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (code == 2) {
                        } else if (code == 6) {
                            UserSdkHelper.onLogout(UserSdkHelper.LOGOUT_RESULT_SUCCESS,"");
                        } else if (code == 5) {
                            UserSdkHelper.onLogout(UserSdkHelper.LOGOUT_RESULT_SUCCESS,"");
                        }
                    }

                });
		    }
		});
	}
	
	public static void switchAccount()
	{
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
				// Asks the platform to log out; only result code 21 is passed on, as a successful
				// logout, and other codes produce no Lua callback.
				BN_Platform.getInstance().logout(Cocos2dxHelper.getActivity(), new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject data) {
                        if (21 == code) {
                            UserSdkHelper.onLogout(UserSdkHelper.LOGOUT_RESULT_SUCCESS,"");
                        }
                    }
                });
		    }
		});
		
	}

	public static void initUserInfo(final String jsonData)
	{
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hands jsonData unchanged to onLoginRsp; any result other than code 7 is reported
				// to Lua as a logout.
				BN_Platform.getInstance().onLoginRsp(jsonData, new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject data) {
                        if(code!=7){
                            UserSdkHelper.onLogout(UserSdkHelper.LOGOUT_RESULT_SUCCESS,"");
                        }
                    }
                });
			}
		});
	}
	
	/**
	 * Parses every order field before it touches the UI thread. A missing or mistyped key throws
	 * JSONException here, sends nothing to the platform, and reports PAY_RESULT_FAIL with no
	 * message instead.
	 */
	public static void payGold(final String jsonData) throws JSONException
	{
		try {
			JSONObject data = new JSONObject(jsonData);
			final String orderId = data.getString("orderId");
			// serverId must be numeric in the JSON and is passed on as text, while price and rate
			// stay integers in the order map.
			final String serverId = data.getInt("serverId") + "";
			final String serverName = data.getString("serverName");
			final String playerId = data.getString("playerId");
			final String playerLevel = data.getString("playerLevel");
			final String vip = data.getString("vip");
			final String playerName = data.getString("playerName");
			final int price = data.getInt("price");
			final int rate = data.getInt("rate");
			final String goldDes = data.getString("goldDes");
			final String goldName = data.getString("goldName");
			final String goodsId = data.getString("goodsId");
			final String goodNum = data.getString("goodNum");
			final String ext = data.getString("ext");
			final String notifyUrl = data.getString("notifyUrl");
			final String moneyType = data.getString("moneyType");
			final String itemType = data.getString("itemType");
			final String store_product_id = data.getString("store_product_id");
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HashMap<String,Object> orderInfo = new HashMap<>();
					orderInfo.put("cp_order_id",orderId);
					orderInfo.put("role_id",playerId);
					orderInfo.put("role_name",playerName);
					orderInfo.put("role_level",playerLevel);
					orderInfo.put("vip_level",vip);
					orderInfo.put("server_id",serverId);
					orderInfo.put("server_name",serverName);
					orderInfo.put("amount",price);
					orderInfo.put("currency",moneyType);
					orderInfo.put("product_count",goodNum);
					orderInfo.put("product_name",goldName);
					orderInfo.put("product_type",itemType);
					orderInfo.put("product_id",goodsId);
					orderInfo.put("desc",goldDes);
					orderInfo.put("rate", rate);
					orderInfo.put("store_product_id",store_product_id);
					orderInfo.put("notify_url",notifyUrl);
					// The result goes through UserSdkHelper.onPay, which posts it to the Lua pay
					// function.
					BN_Platform.getInstance().buy(Cocos2dxHelper.getActivity(), orderInfo, new ICallback() {
						@Override
						public void onFinished(int code, JSONObject data) {
							// 32 is a paid purchase; failure (33) and cancel (34) reach Lua as a failed payment.
							UserSdkHelper.onPay(code == 32 ? UserSdkHelper.PAY_RESULT_SUCCESS : UserSdkHelper.PAY_RESULT_FAIL,
									data == null ? "" : data.optString("msg"));
						}
					});

					// Logged after buy is invoked, so it records the order whether or not the
					// purchase later succeeds.
					Log.d(TAG, "payGoods: orderId="+ orderId +
							",serverId="+serverId+",serverName="+ serverName
							+",store_product_id="+store_product_id+",playerId="
							+playerId+",playerName="+playerName+",price="+price+",ext="+
							ext+",goodsId="+goodsId+",playerLevel="+playerLevel+",vip="
							+vip+",rate="+rate+",goldDes="+goldDes+",goldName="+
							goldName+",goodNum="+goodNum+",notifyUrl="+notifyUrl);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			UserSdkHelper.onPay(UserSdkHelper.PAY_RESULT_FAIL, "");
		}
	}
	
	/**
	 * Builds the role map on the calling thread. logType 1, 2 and 3 select the create, login and
	 * update reports, and any other value sends nothing. A parse failure is only printed and makes
	 * no callback to Lua.
	 */
	public static void notifyRoleInfo(final String jsonData) {
		try {

			JSONObject data = new JSONObject(jsonData);
			final int logType = data.getInt("logType");
			final HashMap<String,Object> userInfo = new HashMap<>();
			userInfo.put("uid",data.getString("userId"));
			userInfo.put("rid",data.getString("playerId"));
			userInfo.put("rn",data.getString("playerName"));
			userInfo.put("rl",data.getString("playerLevel"));
			userInfo.put("vl",data.getString("vip"));
			userInfo.put("sid",data.getString("serverId"));
			userInfo.put("sn",data.getString("serverName"));
			// balance and createTime must be integers in the JSON; the other fields are read as
			// strings.
			userInfo.put("rcoin",data.getInt("balance"));
			userInfo.put("party",data.getString("guildName"));
			userInfo.put("rctime",data.getInt("createTime"));
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (logType == 1) {
						BN_Platform.getInstance().onUploadCreateRole(Cocos2dxHelper.getActivity(), userInfo);
					} else if (logType == 2) {
						BN_Platform.getInstance().onLoginRoleInfo(Cocos2dxHelper.getActivity(), userInfo);
					} else if (logType == 3) {
						BN_Platform.getInstance().onUpdateRoleInfo(Cocos2dxHelper.getActivity(), userInfo);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void quit()
	{

		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BN_Platform.getInstance().exit(Cocos2dxHelper.getActivity(), new ICallback() {
					@Override
					public void onFinished(int code, JSONObject data) {
						// Only code 27 leads to shutdown: the activity finishes and the process is
						// then killed, while other codes leave the game running.
						if (27 == code) {
							Cocos2dxHelper.getActivity().finish();
							int pid = android.os.Process.myPid();
							if (pid != 0) {
								android.os.Process.killProcess(pid);
							}
						}
					}
				});
			}
		});
	}
	
	public static void roleOut()
	{
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {

			}
		});
	}
	public static void showGameSpirit()
	{
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
           // The entry is shown only when the platform reports that its button should be visible.
           if(BN_Platform.getInstance().isShowGameSpiritButton()){
			   BN_Platform.getInstance().showGameSpirit(Cocos2dxHelper.getActivity());
		   }
			}
		});
	}

	public static void showCafePlug()
	{
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
                  BN_Platform.getInstance().showCafePlug();
			}
		});
	}

	public static void showGameActDialog()
	{
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
				BN_Platform.getInstance().showGameActDialog(Cocos2dxHelper.getActivity());
		    }
		});
	}

	/**
	 * Both jump methods differ only in the target key passed to jumpApp.
	 */
	public static void jumpAppGame() {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BN_Platform.getInstance().jumpApp(Cocos2dxHelper.getActivity(),"naver_game");
			}
		});
	}
	public static void jumpAppCafe() {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BN_Platform.getInstance().jumpApp(Cocos2dxHelper.getActivity(),"naver_cafe");
			}
		});
	}
	
}
