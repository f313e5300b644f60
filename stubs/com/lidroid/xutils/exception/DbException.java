// Stand-in for xUtils 2's DbException (com.lidroid.xutils), written for this project: the checked
// exception that every failing database call of the DbUtils replacement throws.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
