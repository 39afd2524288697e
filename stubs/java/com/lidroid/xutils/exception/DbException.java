/* Stand-in for xUtils' (com.lidroid.xutils, not served) DbException: a database error of DbUtils. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
