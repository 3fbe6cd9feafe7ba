/*
 * Declares paging: the PageRecord of T rows that t and param select.
 */
package cn.ralsavio.common.service;

import cn.ralsavio.common.model.CommonParam;

import com.puff.jdbc.core.PageRecord;

public interface BaseService<T> {

	public PageRecord<T> paging(T t, CommonParam param);
}
