/*
 * Builds and runs blocking OkHttp requests: form-encoded get, post, put and delete calls go
 * through getString, multipart uploads through uploadFile, and an AES-wrapped variant through
 * getStringEncrypt. Both request paths add the header list from getHeadDefault, which holds
 * device, OS, app version, channel, a device UUID and, when present, an Authorization token. When
 * a StopAble is given, its cancel observer is wrapped so that cancelling also cancels the OkHttp
 * call. Failures are printed and come back as a null return instead of being thrown.
 */
package com.fendabex.comlib.netapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.aes.AESHelp;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.FileUploadNew;
import com.fendabex.comlib.help.RuntimeEnvInfo;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.net.http.HttpClientHelp;
import com.fendabex.frame.NameValueP;
import com.fendabex.frame.P;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * app api接口
 *
 */
public class HttpRequest {
	public final static String MediaType_amr = "audio/amr";
	public final static String MediaType_jpeg = "image/jpeg";
	/**
	 * Cached versionName shared by all callers. Only a successful lookup is stored, so after a
	 * failure this call returns an empty string and the next call tries again.
	 */
	private static String AppVersion = null;

	public static String getAppVersion(Context c) {
		if (AppVersion != null) {
			return AppVersion;
		}
		try {
			PackageManager manager = c.getPackageManager();
			PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
			AppVersion = info.versionName;
			return AppVersion;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 获取设备型号
	 */
	public static String getDeviceMobel(){
		return Build.MODEL;
	}
	
	/**
	 * 获取渠道
	 */
	public static String getChannel(Context c){
		// Reads the yd_channel manifest meta-data entry. Any exception or missing value ends as an
		// empty string, so the header value is never null.
		String msg = null;
		try {
			ApplicationInfo appInfo = c.getPackageManager()
					.getApplicationInfo(c.getPackageName(),
							PackageManager.GET_META_DATA);
			if(appInfo==null){
				msg=null;
			}else{
				  msg=appInfo.metaData.getString("yd_channel");  
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(msg==null){
			msg="";
		}
		return msg;
	}
	
	/**
	 * 获取android版本号
	 */
	public static String getOSVersion(){
		return android.os.Build.VERSION.RELEASE;
	}

	public static String appendParams(String url,NameValueP[] params){
		if (params == null || url == null) {
			return url;
		}
		StringBuffer p = null;
		for (NameValueP np : params) {
			if (np == null || np.getName() == null
					|| np.getValue() == null) {
				continue;
			}
			if (p == null) {
				p = new StringBuffer();
				p.append(url.contains("?") ? "&" : "?");

			} else {
				p.append("&");
			}
			p.append(URLEncoder(np.getName()));
			p.append("=");
			p.append(URLEncoder(np.getValue()));
		}
		if (p != null) {
			url += p.toString();
		}
		return url;
	}
	
	/**
	 * 以get方式请求，参数拼接到url上
	 */
	public static Result getStringGet(Context c, String url,
			NameValueP[] params, StopAble sa) {
		url = appendParams(url, params);
		
		return getString(c, url, null, sa, Method.get);
	}
	
	/**
	 * 以get方式请求
	 */
	public static Result getStringGet(Context c, String url, StopAble sa) {
		return getStringGet(c, url, null, sa);
	}
	
	public static Result getString(Context c, String url,
			NameValueP[] params, StopAble sa) {
		return getString(c, url, params, sa, Method.post);
	}
	
	public static Result getStringDelete(Context c, String url,
			NameValueP[] params, StopAble sa) {
		return getString(c, url, params, sa, Method.delete);
	}
	
	public static Result getStringPut(Context c, String url,
			NameValueP[] params, StopAble sa) {
		return getString(c, url, params, sa, Method.put);
	}
	
	/**
	 * Builds an unencoded url&name=value string, with '&' before every pair, for logging and for
	 * Result.apiInfo only.
	 */
	public static String getApiInfo(String url,
			NameValueP[] params){
		String logParam="";
		if(params!=null)
		{
			for (NameValueP n : params) {
				if (n != null && n.getName() != null && n.getValue() != null) {
					logParam+="&"+n.getName() + "=" + (n.getValue());
				}
			}
		}
		
		String apiInfo = url + logParam;
		P.p("=======url "+apiInfo);
		return apiInfo;
	}
	
	/**
	 * Turns params into a form body, adds the default headers, lets method pick the verb, and then
	 * executes synchronously. Any HTTP status, error codes included, returns a Result with code
	 * and body text; null means building or executing the request threw.
	 */
	public static Result getString(Context c, String url,
			NameValueP[] params, StopAble sa, Method method) {
		String apiInfo=getApiInfo(url, params);
		P.p("=======url "+apiInfo);

		FormEncodingBuilder f = null;
		RequestBody body = null;
		try {
			// With null params no body is built, so post and put send an empty body.
			if (params != null) {
				f = new FormEncodingBuilder();
				for (NameValueP n : params) {
					if (n != null && n.getName() != null && n.getValue() != null) {
						f.add(n.getName(),(n.getValue()));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (f != null) {
			try {
				body = f.build();
			} catch (Exception e) {
				// build失败时不带请求体
			}
		}

		try {
			Request.Builder requestBuilder = new Request.Builder().url(url);
			// Default headers are added before the verb is chosen, so they apply to every method.
			for (NameValueP head : getHeadDefault(c)) {
				requestBuilder.addHeader(head.getName(), head.getValue());
			}
			if (method != null) {
				requestBuilder = method.handle(requestBuilder, body);
			}
			
			final Request request = requestBuilder.build();
			final Call call = HttpClientHelp.getHttpClient().newCall(request);
			// Keeps the StopAble's existing cancel observer and runs it first, so earlier cancel
			// actions still happen; cancelling makes a pending execute fail, which ends in the
			// null return.
			if (sa != null) {
				final Runnable oldCancelRun = sa.getCancelObserver();
				sa.setCancelObserver(new Runnable() {
					@Override
					public void run() {
						if (oldCancelRun != null) {
							oldCancelRun.run();
						}
						call.cancel();
					}
				});
			}
			Response response = call.execute();
			String s= response.body().string();
			Result re=new Result(response.code(),s,apiInfo);
			return re;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Maps each verb onto the OkHttp builder. post and put use an empty body when no form was
	 * built, because OkHttp requires one; get and delete ignore body.
	 */
	public enum Method {
		get {
			@Override
			public com.squareup.okhttp.Request.Builder handle(
					com.squareup.okhttp.Request.Builder r,RequestBody body) {
				return r.get();
			}
		},
		post {
			@Override
			public com.squareup.okhttp.Request.Builder handle(
					com.squareup.okhttp.Request.Builder r,RequestBody body) {
				return r.post(body != null ? body : RequestBody.create(null, new byte[0]));
			}	
		}, delete {
			@Override
			public com.squareup.okhttp.Request.Builder handle(
					com.squareup.okhttp.Request.Builder r,RequestBody body) {
				return r.delete();
			}
		}, put {
			@Override
			public com.squareup.okhttp.Request.Builder handle(
					com.squareup.okhttp.Request.Builder r,RequestBody body) {
				return r.put(body != null ? body : RequestBody.create(null, new byte[0]));
			}
		};

		public abstract com.squareup.okhttp.Request.Builder handle(
				com.squareup.okhttp.Request.Builder r,RequestBody body);
	}

	public static String uploadImage(Context c, String actionUrl, 
			NameValueP[] params, NameValueP[] uploadFiles_,
			NameValueP[] heads, String cookie, StopAble sa,
			ProgressUpAble<ProgressData<String>> pua) {
		return uploadFile(c, actionUrl, params, uploadFiles_,
				heads, cookie, MediaType_jpeg, sa, pua);
	}

	public static String uploadAmr(Context c, String actionUrl, 
			NameValueP[] params, NameValueP[] uploadFiles_,
			NameValueP[] heads, String cookie, StopAble sa,
			ProgressUpAble<ProgressData<String>> pua) {
		return uploadFile(c, actionUrl, params,
				uploadFiles_,heads, cookie, MediaType_amr, sa, pua);
	}

	/**
	 * Sends a multipart POST: text fields from params, then one file part per uploadFiles_ entry,
	 * all with the single mediaType. Headers are the defaults followed by the caller's heads.
	 * Unlike getString, it returns the raw body string, or null if anything throws.
	 */
	public static String uploadFile(Context c, String actionUrl,
			NameValueP[] params, NameValueP[] uploadFiles_,
			NameValueP[] heads, String cookie, String mediaType,
			StopAble sa, ProgressUpAble<ProgressData<String>> pua) {
		FXBM.D();
		// 追加默认请求头
		List<NameValueP> headLs = HttpRequest.getHeadDefault(c);
		if (headLs == null) {
			headLs = new ArrayList<NameValueP>();
		}
		if (heads != null) {
			for (NameValueP nameValueP : heads) {
				headLs.add(nameValueP);
			}
		}
		NameValueP[] heads1 = headLs.toArray(new NameValueP[headLs.size()]);

		try {
			Request.Builder requestBuilder = new Request.Builder().url(actionUrl);

			MultipartBuilder mMultipartBuilder = new MultipartBuilder()
					.type(MultipartBuilder.FORM);
			// 追加参数
			if (params != null) {
				for (NameValueP nameValueP : params) {
					if (nameValueP != null) {
						mMultipartBuilder.addFormDataPart(nameValueP.getName(),
								nameValueP.getValue());
					}
				}
			}

			if (uploadFiles_ != null) {
				for (NameValueP nameValueP : uploadFiles_) {
					if (nameValueP != null) {
						// The entry's name is the form field and its value is a local file path;
						// OkHttp reads the file only when the body is written.
						File file = new File(nameValueP.getValue());
						String name= file.getName();
						// An empty file name becomes ".xx", so the part still carries a filename.
						if(StringUtils.isEmpty(file.getName())){
							name=name+".xx";
						}
						FXBM.D();
						mMultipartBuilder.addFormDataPart(nameValueP.getName(),
								name,
								RequestBody.create(MediaType.parse(mediaType),
										file));
					}
				}

			}
			if (heads1 != null) {
				for (NameValueP nameValueP : heads1) {
					if (nameValueP != null) {
						requestBuilder.addHeader(nameValueP.getName(),
								nameValueP.getValue());
					}
				}

			}

			requestBuilder.post(new FileUploadNew.ProgressRequestBody(
					mMultipartBuilder.build(), pua));

			final Request request = requestBuilder.build();
			final Call call = HttpClientHelp.getHttpClient().newCall(request);
			
			if (sa != null) {
				final Runnable oldCancelRun = sa.getCancelObserver();
				sa.setCancelObserver(new Runnable() {
					@Override
					public void run() {
						if (oldCancelRun != null) {
							oldCancelRun.run();
						}
						call.cancel();
					}
				});
			}
			Response response = call.execute();
			return response.body().string();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a new list on each call, so uploadFile can append to it. phonetype is always "0", and
	 * Authorization is added only when the cached user info gives a non-empty token.
	 */
	public static List<NameValueP> getHeadDefault(Context c) {
		List<NameValueP> heads = new ArrayList<NameValueP>();
		heads.add(new NameValueP("deviceModel", getDeviceMobel()));
		heads.add(new NameValueP("OSVersion", getOSVersion()));
		heads.add(new NameValueP("appVersion", getAppVersion(c)));
		heads.add(new NameValueP("phonetype", "0"));
		heads.add(new NameValueP("channel_id", getChannel(c)));
		heads.add(new NameValueP("device_imei", RuntimeEnvInfo.getUUID(c)));
		String Authorization=MyApplicationL.getInstance(c).getUserInfoCache().getAuthorization(c);
		if(!StringUtils.isEmpty(Authorization)){
			heads.add(new NameValueP("Authorization",Authorization));
		}
		return heads;
	}
	
	/**
	 * 以get方式提交，耗时不足1.5s时补足到2s后再返回
	 */
	public static Result getStringCareUIGet(Context c, StopAble sa,NameValueP[] params, String url){
		// Pads short requests to about 2 s: a 400 ms call sleeps 1600 ms more, while a call of
		// 1500 ms or longer returns at once.
		long st=System.currentTimeMillis();
		Result s= getStringGet(c, url, params, sa);
		long at=System.currentTimeMillis()-st;
		if(at<1500){
			try {
				Thread.sleep(2000-at);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return s;
	}
	
	/**
	 * UTF-8 form encoding, so a space becomes '+'. null stays null.
	 */
	public static String URLEncoder(String s){
		if(s==null){
			return null;
		}
		try {
			s=URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
	public static String URLDecoder(String s){
		if(s==null){
			return null;
		}
		try {
			s=URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 默认对每个参数 使用URLEncoder
	 * @param formaturl 格式化用的url
	 * @param params 参数
	 */
	public static String formatUrlParams(String formaturl,String... params){
		// Each argument is URL-encoded before substitution, so formatUrlParams("/u/%s", "a b")
		// gives "/u/a+b".
		Object[] p=null;
		if(params!=null){
			p=new Object[params.length];
			for(int i=0; i<params.length;i++){
				p[i]=HttpRequest.URLEncoder(params[i]);
			}
		}
		return String.format(formaturl, p);
	}
	
	/**
	 * Joins the pairs as name=encodedValue with '&' (names are not encoded) and AES-encrypts the
	 * result with rand. An array that CollectionHelp reports as empty gives "".
	 */
	public static String encrypt(String rand,NameValueP[] params){
		if(CollectionHelp.isEmpty(params)){
			return "";
		}else{
			String p=params[0].getName()+"="+URLEncoder(params[0].getValue());
			for(int i=1; i<params.length;i++){
				p+="&"+params[i].getName()+"="+URLEncoder(params[i].getValue());
			}

			return AESHelp.encrypt(rand, p);
		}
	}
	
	public static String decrypt(String rand,String content){
		return AESHelp.decrypt(rand, content);
	}
	
	/**
	 * 以加密方式通信，参数加密后作为key提交，返回的data.key解密后作为data
	 */
	public static Result getStringEncrypt(Context c, String url,
			NameValueP[] params, StopAble sa, Method method,String rand) {
		Result r=null;
		try {
		
		// The whole parameter set travels as one form field named key.
		r=getString(c, url, new NameValueP[]{new NameValueP("key", encrypt(rand, params))}, sa, method);
			// Expects JSON whose data.key is an encrypted string. If any step throws, r is
			// returned with its content as received.
			JsonElement keyJe=((JsonObject) new JsonParser().parse(r.content)).get("data").getAsJsonObject().get("key");
		
		
		ResponEntity<Object> re=ResponEntity.fromJson(r, null);
		JSONObject jsonPar = new JSONObject();
		jsonPar.put("status", ""+re.getCode());
		jsonPar.put("msg", re.getMsg());
		JsonParser jp=new JsonParser();
		// Decrypts with the same rand, parses with Gson, then re-reads the result through
		// JSONTokener, so data is stored as nested JSON and not as a quoted string.
		JsonReader jr=new JsonReader(new StringReader(HttpRequest.decrypt(rand, keyJe.getAsString())));
		jsonPar.put("data", new JSONTokener(jp.parse(jr).toString()).nextValue());
		// content becomes {status, msg, data}, with status as text, so callers parse it like a
		// plain response.
		r.content=jsonPar.toString();
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return r;
	}

	/**
	 * 以加密方式通信，post提交
	 */
	public static Result getStringPostEncrypt(Context c, String url,
			NameValueP[] params, StopAble sa,String rand) {
		return getStringEncrypt(c, url, params, sa, Method.post, rand);
	}

}
