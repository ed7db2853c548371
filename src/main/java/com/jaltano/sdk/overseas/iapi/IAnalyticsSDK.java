package com.jaltano.sdk.overseas.iapi;

import android.app.Activity;

import com.jaltano.sdk.overseas.entity.AnalyticsInfo;

import java.util.HashMap;

/**
 * 适用于模块的事件
 */
public interface IAnalyticsSDK {
	
	/**
	 * 初始化
	 * @param act
	 */
	public void init(Activity act);
	
	/**
	 * 首次激活
	 */
	public void activation();
	
	/**
	 * 登录时上传事件
	 * @param info
	 */
	public void login(AnalyticsInfo info);

	/**
	 * 下单时上传事件
	 * @param info
	 */
	public void orderStrat(AnalyticsInfo info);
	
	/**
	 * 下单支付成功后上传事件
	 * @param infoP
	 */
	public void buy(AnalyticsInfo infoP);
	
	/**
	 * 唯一用户
	 * @param info
	 */
	public void setUserID(AnalyticsInfo info);
	
	/**
	 * 升级时上传事件
	 * @param info
	 */
	public void levelUp(AnalyticsInfo info);
	
	/**
	 * 创建角色时上传事件
	 * @param info
	 */
	public void creatRole(AnalyticsInfo info);
	
	/**
	 * 注册时上传事件
	 * @param info
	 */
	public void signUp(AnalyticsInfo info);
	
	/**
	 * 结束游戏时调用
	 * @param act
	 */
	public void exitGame(Activity act);
	
	/**
	 * 分享时开始上传事件(用于记录分享方式) 
	 * @param methodname
	 */
	public void startShare(String methodname);
	
	/**
	 * 分享成功时上传事件(用于记录分享方式)
	 * @param methodname
	 */
	public void shareSuccess(String methodname);
	
	/**
	 * 自定义事件
	 */
	public void customEvent(String tag, HashMap<String, Object> userData);
	
    /**
     * Lifecycle hooks. Each takes the Activity whose lifecycle callback is being passed on.
     */
    public void onResume(Activity activity);
	
	public void onPause(Activity activity);
	
	public void onCreate(Activity activity);
	
	public void onStart(Activity activity);
	
	public void onStop(Activity activity);
	
	public void onDestroy(Activity activity);

}
