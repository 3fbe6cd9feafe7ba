package cn.ralsavio.common.service.impl;

import cn.ralsavio.common.model.CommonParam;
import cn.ralsavio.common.service.BaseService;

import com.puff.jdbc.core.PageRecord;
import com.puff.jdbc.core.SqlBuilder;
import com.puff.jdbc.core.SqlExecutor;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public abstract class CenterServiceImpl<T> implements BaseService<T> {

	protected SqlExecutor executor = new SqlExecutor();

	/**
	 * The entity class, the type argument that the subclass gives.
	 */
	@SuppressWarnings("unchecked")
	protected Class<T> getClazz() {
		return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	protected String buildQuerySql() {
		return SqlBuilder.buildQuerySQL(getClazz());
	}

	/**
	 * The total count of rows that sql selects, and the page of them that param asks for.
	 */
	protected PageRecord<T> paging(String sql, List<Object> condition, CommonParam param) {
		long total = executor.queryLong("select count(*) from (" + sql + ") t", condition.toArray());
		List<Object> params = new ArrayList<Object>(condition);
		params.add(param.getPageSize());
		params.add((long) (param.getPage() - 1) * param.getPageSize());
		List<T> list = executor.queryList(getClazz(), sql + " limit ? offset ?", params.toArray());
		return new PageRecord<T>(list, total);
	}
}
