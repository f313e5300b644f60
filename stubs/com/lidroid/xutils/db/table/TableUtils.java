// Stand-in for xUtils 2's TableUtils (com.lidroid.xutils), written for this project: the table
// name of an entity class.
package com.lidroid.xutils.db.table;

public class TableUtils {

	/** The name given by the class's own @Table, else the class name with '_' for '.'. */
	public static String getTableName(Class<?> entityType) {
		com.lidroid.xutils.db.annotation.Table t = entityType.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
		return t != null && t.name().length() > 0 ? t.name() : entityType.getName().replace('.', '_');
	}
}
