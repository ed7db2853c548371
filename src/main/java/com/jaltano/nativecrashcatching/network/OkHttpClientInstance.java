/*
 * Sends form POST and query-string GET requests through OkHttp and delivers completed results to
 * an OkHttpInterface.CallBack on the Android main thread. Every request gets its own OkHttpClient,
 * with the read timeout taken from OkHttpInfo and TLS trust taken from the system store.
 * Accept-Language is always set before any caller headers. The enqueued OkHttpClientCallBack
 * resends the same Request on failure, or when the JSON "ret" differs from the expected one, until
 * OkHttpInfo's retry allowance is spent.
 */
package com.jaltano.nativecrashcatching.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.entity.OkHttpInfo;
import com.jaltano.nativecrashcatching.utils.ApkInfoUtils;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpClientInstance {
	private static final OkHttpClientInstance instance = new OkHttpClientInstance();
	public static OkHttpClientInstance getInstance(){
		return instance;
	}


	//获取 OkHttpClient
	private OkHttpClient getOkHttpClient(long time){
		// A new client is built for each call; the connect timeout is fixed at 10 seconds and only
		// the read timeout, in seconds, comes from the caller.
		OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
		this.setSSL(builder);//对Https进行安全处理
		OkHttpClient mOkHttpClient = builder
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(time, TimeUnit.SECONDS)
				.build();
		return mOkHttpClient;
	}

	private Request.Builder addHeaders(HashMap<String, Object> headerData){
		Request.Builder builder=new Request.Builder();
		String lang = ApkInfoUtils.getLanguage();
		builder.addHeader("Accept-Language",lang);
		if(headerData!=null){
			for(String key:headerData.keySet()){
				// addHeader appends, so a caller's Accept-Language becomes a second value, and a
				// null value is sent as the text "null".
				builder.addHeader(key,String.valueOf(headerData.get(key)));
			}
		}
		return builder;
	}

	//post请求
	public Call post(String url, HashMap<String, Object> params, OkHttpInterface.CallBack callBack){
		return post(url,params,new OkHttpInfo(),callBack);
	}
	public Call post(String url, HashMap<String, Object> params, OkHttpInfo info, OkHttpInterface.CallBack callBack) {

		try {
			FormBody.Builder builder = new FormBody.Builder();
			if(params!=null) {
				for (String key : params.keySet()) {
					builder.add(key,String.valueOf(params.get(key)));
				}
			}
			RequestBody body = builder.build();
			Request request = addHeaders(info.getHeaderData()).url(url).post(body).build();
			Call call = getOkHttpClient(info.getTime()).newCall(request);
			call.enqueue(new OkHttpClientCallBack(callBack,info));
			return call;
		}catch (Throwable t){
			t.printStackTrace();
			// Any error while building or enqueuing reaches the callback once, synchronously, with
			// code -1 and a null Call, and null is returned.
			callBack.onFailure(-1,null,"调用网络请求错误");
		}

		return null;
	}
	//get 请求

	public Call get(String url, HashMap<String,Object> params, OkHttpInterface.CallBack callBack){
		return get(url,params,new OkHttpInfo(),callBack);
	}
	public Call get(String url, HashMap<String,Object> params, OkHttpInfo info, OkHttpInterface.CallBack callBack) {

		StringBuilder tempParams = new StringBuilder();
		Request request = null;
		try {

			if(params!=null) {
				for (String key : params.keySet()) {
					//处理参数
					if (tempParams.length() > 0) {
						tempParams.append("&");
					}
					// Only values are UTF-8 URL-encoded, and HashMap order sets the parameter
					// order, so {a=1, b="x y"} may give "b=x+y&a=1".
					tempParams.append(String.format("%s=%s", key, URLEncoder.encode(String.valueOf(params.get(key)), "utf-8")));
				}

			}
			String requestUrl = String.format("%s%s", url, TextUtils.isEmpty(tempParams) ? tempParams.toString() : "?" + tempParams.toString());
			request = addHeaders(info.getHeaderData()).url(requestUrl).build();
			Call call = getOkHttpClient(info.getTime()).newCall(request);
			call.enqueue(new OkHttpClientCallBack(callBack,info));
			return call;
		}catch (Throwable t){
			// Here the callback is not notified, so the caller only sees the null return.
			t.printStackTrace();
		}
		return null;
	}

	//对https 进行处理  使用系统默认的证书校验
	public void setSSL(OkHttpClient.Builder okBuilder){

		// Any failure below is dropped silently, leaving OkHttp's default TLS setup in place.
		try {
			// A null KeyStore selects the system's default CA certificates, and the first manager
			// is cast to the X509TrustManager that OkHttp needs alongside the socket factory.
			TrustManagerFactory trustManagerFactory=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			X509TrustManager trustManager=(X509TrustManager) trustManagerFactory.getTrustManagers()[0];
			SSLContext sc=SSLContext.getInstance("SSL");
			TrustManager[] trustManagers=new TrustManager[1];
			trustManagers[0]=trustManager;

			sc.init(null, trustManagers, new SecureRandom());
			okBuilder.sslSocketFactory(sc.getSocketFactory(), trustManager);

		}catch (Throwable t){
		}
	}

	private class OkHttpClientCallBack extends OkHttpInterface{

		private OkHttpInterface.CallBack callBack;
		/**
		 * Counts the retries made so far and is shared by both retry paths; with getRetryNum() of
		 * 2, at most three requests go out.
		 */
		private int num = 0;
		private OkHttpInfo info;
		private OkHttpClientCallBack(OkHttpInterface.CallBack okHttpCallBack,OkHttpInfo info){
			callBack = okHttpCallBack;
			this.info = info;
		}
		@Override
		public void onSuccess(final int code, final Call call, final Response response, final String data) {
			try {
				if(!TextUtils.isEmpty(data)){
					int ret = -1;
					try {
						ret = new JSONObject(data).optInt("ret",-1);
					}catch (Throwable t){
						t.printStackTrace();
					}
					// An expected ret of -999 turns the check off. Otherwise, with an expected ret
					// of 1, a body of {"ret":0} or a non-JSON body (ret -1) is retried, and once
					// the limit is reached the mismatching body is still delivered as a success.
					if(info.getRet()!=-999){
						if(num<info.getRetryNum()){
							if(ret!=info.getRet()){
								num++;
								// Reissues the original Request through a fresh client and reuses
								// this handler, so num keeps counting.
								Call call2 = getOkHttpClient(info.getTime()).newCall(call.request());
								call2.enqueue(this);
								return;
							}
						}
					}
				}
				// Posted to the main looper so the caller's code runs on the UI thread; any
				// exception it throws is caught and printed.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							if(callBack!=null)
								callBack.onSuccess(code,call,response,data);
						}catch (Throwable t){
							t.printStackTrace();
						}
					}
				});


			}catch (Throwable t){
				t.printStackTrace();
			}
		}

		@Override
		public void onFailure(final int code, final Call call, final String message) {
			if(num<info.getRetryNum()){
				num++;
				Call call2 = getOkHttpClient(info.getTime()).newCall(call.request());
				call2.enqueue(this);
				return;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						if(callBack!=null)
							callBack.onFailure(code,call,message);
					}catch (Throwable t){
						t.printStackTrace();
					}
				}
			});
		}
	}


}
