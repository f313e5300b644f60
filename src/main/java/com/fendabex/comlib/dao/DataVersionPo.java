package com.fendabex.comlib.dao;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The version of one cached data set (tag = its name): the login count and the time it was saved.
 */
@Table(name = "DataVersion")
public class DataVersionPo {
	/**
	 * Primary key column "_id"; the other columns are private and go through the accessors.
	 */
	@Id(column = "_id")
	public long id;
	@Column(column = "tag")
	private String tag;
	@Column(column = "loginCount")
	private long loginCount;
	@Column(column = "date")
	private long date;

	/**
	 * Current time in epoch milliseconds.
	 */
	public static long getCurDate() {
		return System.currentTimeMillis();
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public long getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(long loginCount) {
		this.loginCount = loginCount;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
