// Stand-in for the Puff framework's SqlBuilder, which no registry serves.
package com.puff.jdbc.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.StringJoiner;

public class SqlBuilder {

	/**
	 * A select of the class's fields from its table, named from the class: FtpServer gives ftp_server.
	 */
	public static String buildQuerySQL(Class<?> clazz) {
		StringJoiner columns = new StringJoiner(", ");
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				columns.add(field.getName());
			}
		}
		String table = clazz.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
		return "select " + columns + " from " + table;
	}
}
