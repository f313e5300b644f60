/*
 * Base holder for a response code, message and data, plus two stamps, loginCount and dateVersion,
 * that tell whether a cached result is stale. Subclasses decide which codes mean success, no data,
 * failed check or a further page, and they supply the starting code.
 */
package com.fendabex.comlib.entity;

import android.content.Context;

public abstract class ResponEntityAbs<Data> {
	/**
	 * Calls defaultCode() during construction, before any subclass field is set, so an override
	 * must return a constant.
	 */
	private int code = defaultCode();
	private String msg = null;
	private Data data = null;
	public long loginCount = -2, dateVersion = -2;

	public ResponEntityAbs() {
		super();
	}

	/**
	 * Copies code, message and both stamps from r but not its data, so the copy starts with null
	 * data.
	 */
	public ResponEntityAbs(ResponEntityAbs<?> r) {
		super();
		setData(null);
		setMsg(r.getMsg());
		setRcode(r.getRcode());
		loginCount = r.loginCount;
		dateVersion = r.dateVersion;
	}

	public boolean isDataValidata2(long curloginCount, int timeout) {
		// Checks the login count, then the age against the current time.
		return isDataValidata(curloginCount) || isDataValidata(System.currentTimeMillis(), timeout);
	}

	public boolean isDataValidata(long Curtime, int timeout) {
		// Age is counted in whole minutes: a dateVersion 180000 ms before Curtime with timeout 3
		// gives 3 >= 3, so true. A negative stamp, such as the default -2, counts as unset and
		// returns false.
		return dateVersion >= 0 && ((Curtime - dateVersion) / 60000) >= timeout;
	}

	public boolean isDataValidata(long curloginCount) {
		return loginCount >= 0 && loginCount != curloginCount;
	}

	/** 弹出提示语 */
	public abstract void showTips(Context context);

	/** 是否没有数据 */
	public abstract boolean isNotData();

	/** 默认的失败码 */
	public abstract int defaultCode();

	/** 是否取用成功 */
	public abstract boolean isSuccess();

	/** 是否验证失败 */
	public abstract boolean isAuthoFail();

	/** 是否还有下一页 */
	public abstract boolean hasNextPage();

	/** 设置取用数据成功 */
	public abstract ResponEntityAbs<Data> success(Data data, String msg);

	/** 设置在其他地方已登录 */
	public abstract ResponEntityAbs<Data> exitLogin(Data data, String msg);

	public int getCode() {
		return code;
	}

	public void setCode(int rcode) {
		this.code = rcode;
	}

	public int getRcode() {
		return getCode();
	}

	public void setRcode(int rcode) {
		setCode(rcode);
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

}
