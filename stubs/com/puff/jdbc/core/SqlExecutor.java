// Stand-in for the Puff framework's SQL executor, which no registry serves: JDBC on the database
// that jdbc.properties names (the system property jdbc.url overrides its url).
package com.puff.jdbc.core;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SqlExecutor {

	private static final Properties settings = new Properties();

	static {
		try (InputStream in = SqlExecutor.class.getResourceAsStream("/jdbc.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read jdbc.properties", e);
		}
	}

	private Connection connect() throws SQLException {
		return DriverManager.getConnection(System.getProperty("jdbc.url", settings.getProperty("jdbc.url")),
				settings.getProperty("jdbc.user"), settings.getProperty("jdbc.password"));
	}

	private PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/** The first row, or null. */
	public <T> T query(Class<T> clazz, String sql, Object[] params) {
		List<T> list = queryList(clazz, sql, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Each row filled into a new object, column by column into the field of that name. */
	public <T> List<T> queryList(Class<T> clazz, String sql, Object[] params) {
		try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			List<T> list = new ArrayList<T>();
			while (rs.next()) {
				T row = clazz.getDeclaredConstructor().newInstance();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					if (value != null) {
						Field field = clazz.getDeclaredField(meta.getColumnLabel(i).toLowerCase());
						field.setAccessible(true);
						field.set(row, value);
					}
				}
				list.add(row);
			}
			return list;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The number in the first column of the first row. */
	public long queryLong(String sql, Object[] params) {
		try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
