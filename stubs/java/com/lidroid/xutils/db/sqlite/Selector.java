/* Stand-in for xUtils' (com.lidroid.xutils, not served) Selector: the query of DbUtils.findAll, built as its callers build it. */
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private Class<?> entityType;
	private String orderBy;
	private int limit = -1;
	private int offset = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy = columnName + (desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The SQL of the query on table; the limit and offset are its two parameters. */
	public String toSql(String table) {
		return "SELECT * FROM " + table + (orderBy == null ? "" : " ORDER BY " + orderBy) + " LIMIT ? OFFSET ?";
	}

	public String[] getArgs() {
		return new String[] { String.valueOf(limit), String.valueOf(offset) };
	}
}
