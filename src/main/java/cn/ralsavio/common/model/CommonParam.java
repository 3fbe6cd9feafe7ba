package cn.ralsavio.common.model;

/**
 * The page asked for: page counts from 1, pageSize rows each.
 */
public class CommonParam {

	private int page = 1;
	private int pageSize = 10;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
