/*
 * Concrete response wrapper that turns a JSON reply of the shape status, msg, data into a code, a
 * message and typed data. Factory methods build fixed success, cancel and failure results, and
 * fromJson does the parsing. Every parse error ends in a "server busy" failure plus a report of
 * the raw reply. Codes 0 and 3 both count as success, and 3 also marks that no further page
 * exists.
 */
package com.fendabex.comlib.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.comlib.biz.UpDataResolveFailTask;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.frame.P;

import java.lang.reflect.Type;

public class ResponEntity<Data> extends ResponEntityAbs<Data> {
	/**
	 * 成功
	 */
	public static final int Code_Success = 0;
	/**
	 * 弹出提示语
	 */
	public static final int Code_Fail_TipsMsg = 2;
	/**
	 * 不提示
	 */
	public static final int Code_Fail_NotTipsMsg = 1;
	/**
	 * 验证失败
	 */
	public static final int Code_Autho_Fail = -1;
	/**
	 * 在其他地方已登录
	 */
	public static final int Code_ExitLogin = -2;
	/**
	 * 取消
	 */
	public static final int Code_Cancel = Code_ExitLogin;

	/**
	 * Counted as success by isSuccess, but it makes hasNextPage false, so it marks the last page
	 * of a list.
	 */
	public static final int Code_NoData = 3;

	/**
	 * 未请求到数据
	 */
	public static final int Code_NotResponse = -3;
	public static final int Code_Null = Code_NotResponse;

	public static <Data> ResponEntity<Data> success(Data data) {
		return new ResponEntity<Data>().success(data, null);
	}

	public static <Data> ResponEntity<Data> Cancel() {
		ResponEntity<Data> re = new ResponEntity<Data>();
		re.setRcode(Code_Cancel);
		re.setMsg("");
		return re;
	}

	public static <Data> ResponEntity<Data> Fail() {
		return Fail(null);
	}

	public static <Data> ResponEntity<Data> Fail(String msg) {
		ResponEntity<Data> re = new ResponEntity<Data>();
		// A new entity has a null message, so Fail() ends with a null message and code
		// Code_Fail_TipsMsg.
		re.fail(msg == null ? re.getMsg() : msg);
		return re;
	}

	public static <Data> ResponEntity<Data> Fail_NotResponse() {
		ResponEntity<Data> re = new ResponEntity<Data>();
		re.setMsg("数据请求失败");
		re.setCode(Code_NotResponse);
		return re;
	}

	public static <Data> ResponEntity<Data> fromJson(String json, Type type,
			String apiInfo) {

		return fromJson(json, type, 0, apiInfo);
	}

	public static <Data> ResponEntity<Data> fromJson(Result mResult, Type type) {

		return mResult == null ? Fail() : fromJson(mResult.content, type,
				mResult.apiInfo);
	}

	public static <Data> ResponEntity<Data> fromJson(String json, Type type,
			int successCode, String apiInfo) {
		P.p("ResponEntity=======ResponEntity   " + json);
		ResponEntity<Data> result;
		if (json == null) {
			result = Fail_NotResponse();
		} else {
			try {
				JsonParser jp = new JsonParser();
				// A reply whose top level is not an object fails this cast, and the
				// ClassCastException lands in the outer catch like any other parse error.
				JsonObject js = (JsonObject) jp.parse(json);

				result = new ResponEntity<Data>();

				JsonElement stateJe = js.get("status");
				if (stateJe != null) {
					int i = stateJe.getAsInt();

					// Maps the caller's success value to Code_Success, e.g. successCode 200 and
					// status 200 give 0. A missing status leaves the default code 2.
					if (i == successCode) {
						i = 0;
					}

					result.setCode(i);
				}

				JsonElement msgJe = js.get("msg");
				// A missing msg gets a generic failure text unless the reply succeeded. A msg that
				// is an object or array makes getAsString throw, and the catch empties it.
				try {
					if (msgJe != null) {
						result.setMsg(msgJe.getAsString());
					} else {
						result.setMsg(result.isSuccess() ? "" : "失败");
					}

				} catch (Exception e) {
					result.setMsg("");
				}

				if (type != null) {
					JsonElement dataje = js.get("data");

					if (dataje != null) {
						try {
							result.setData(newGson().fromJson(dataje, type));
						} catch (Exception e) {

							try {

								e.printStackTrace();

								// Second try, for data sent as a JSON string holding encoded JSON,
								// e.g. "data":"{\"id\":1}". If both tries fail, data stays null.
								result.setData(newGson().fromJson(
										dataje.getAsString(), type));
							} catch (Exception e1) {
								e1.printStackTrace();
							}

						}

					}

					// A success with no usable data is forced into the failure path, so success
					// has data when a type is given, except for the last-page Code_NoData reply.
					if (result.isSuccess() && result.getRcode() != Code_NotResponse && result.getCode() != Code_NoData && result.getData() == null) {
						throw new NullPointerException();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				result = Fail("服务器繁忙");
				// Reports the API info and raw body of every reply that failed to parse. Replies are
				// parsed on worker threads, and the task starts only on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						UpDataResolveFailTask.UpDataResolveFail(
								MyApplicationBase.application, apiInfo, json);
					}
				});
			}
		}

		return result;
	}

	/**
	 * Builds a new Gson on each call. It has the 1/0 boolean adapter for both the wrapper and the
	 * primitive type, the CharSequence adapter, and null fields written out instead of dropped.
	 */
	private static Gson newGson() {
		GsonBuilder b = new GsonBuilder();

		{
			BooleanSerializer serializer = new BooleanSerializer();
			b.registerTypeAdapter(Boolean.class, serializer);
			b.registerTypeAdapter(boolean.class, serializer);
		}

		{
			CharSequenceSerializer serializer = new CharSequenceSerializer();
			b.registerTypeAdapter(CharSequence.class, serializer);
		}

		b.serializeNulls();
		Gson gson = b.create();
		return gson;
	}

	public static String toJson(Object o) {
		return newGson().toJson(o);
	}

	public static <T> T fromJsonstr(String json, Type classOfT) {
		return newGson().fromJson(json, classOfT);
	}

	public ResponEntity() {
		super();
	}

	public ResponEntity(ResponEntityAbs<?> r) {
		super(r);
	}

	@Override
	public ResponEntity<Data> success(Data data, String msg) {
		setData(data);
		setMsg(msg);
		setRcode(Code_Success);
		return this;
	}

	@Override
	public ResponEntityAbs<Data> exitLogin(Data data, String msg) {
		// Ends with null data, a null message and Code_ExitLogin whatever the arguments are; fail
		// sets code 2 first and setCode then overrides it.
		fail(null);
		setCode(Code_ExitLogin);
		setData(null);
		return this;
	}

	public ResponEntity<Data> fail(String msg) {
		setData(null);
		setMsg(msg);
		setRcode(Code_Fail_TipsMsg);
		return this;
	}

	@Override
	public void showTips(Context context) {
		try {
			// Code_Fail_NotTipsMsg suppresses the toast, and so does an empty or null message. The
			// 0 passed below is Toast.LENGTH_SHORT.
			if (getRcode() != Code_Fail_NotTipsMsg
					&& !TextUtils.isEmpty(getMsg())) {
				Toast.makeText(context, getMsg(), 0).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isNotData() {
		return getRcode() == Code_NotResponse || getData() == null;
	}

	@Override
	public int defaultCode() {
		return Code_Fail_TipsMsg;
	}

	@Override
	public boolean isSuccess() {
		return getCode() == Code_Success || getCode() == Code_NoData;
	}

	@Override
	public boolean isAuthoFail() {
		return getCode() == Code_Autho_Fail;
	}

	@Override
	public boolean hasNextPage() {
		return getCode() != Code_NoData;
	}
}
