// Stand-in for the Puff framework's PageRecord, which no registry serves: one page of rows and the
// count of all rows.
package com.puff.jdbc.core;

import java.util.List;

public class PageRecord<T> {

	private final List<T> list;
	private final long total;

	public PageRecord(List<T> list, long total) {
		this.list = list;
		this.total = total;
	}

	public List<T> getList() {
		return list;
	}

	public long getTotal() {
		return total;
	}
}
