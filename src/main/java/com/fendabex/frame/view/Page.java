/*
 * Tracks one-based paging over a known item count, deriving the page count from allNum and
 * pageSize. nextPage and hasUpPage move pageIndex and clamp it at the ends, while hasNextPage and
 * hasPage only compare against the page count.
 */
package com.fendabex.frame.view;

public class Page {
	private static final long serialVersionUID = 1L;
	private int pageIndex = 1;// 起始页为1
	private int pageSize = 10;
	private int allNum = 1;
	private int allPageNum = 1;

	public int getFirstPageIndex() {
		return 1;
	}

	public Page() {

	}

	/**
	 * 
	 * @param pageSize
	 *            指定每页显示记录数
	 */
	public Page(int pageSize) {
		this.pageSize = pageSize;
	}

	public void resetInit() {
		reset(getFirstPageIndex(), getPageSize());
		setAllNum(0);
	}

	public void reset(int index, int size) {
		this.pageIndex = index;
		this.pageSize = size;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getAllNum() {
		return allNum;
	}

	public void setAllNum(int allNum) {
		this.allNum = allNum;
	}

	public int getAllPageNum() {
		// Ceiling division, redone on every call: allNum 25 with pageSize 10 gives 2, and the
		// remainder 5 adds one, so 3.
		allPageNum = allNum / pageSize;
		if (allNum % pageSize != 0) {
			allPageNum++;
		}
		return allPageNum;
	}

	@Deprecated
	public void setAllPageNum(int allPageNum) {
		this.allPageNum = allPageNum;
	}

	/**
	 * Despite its name this steps back a page when it can; at page 1 or below it sets page 1 and
	 * returns false.
	 */
	public boolean hasUpPage() {
		if (pageIndex <= getFirstPageIndex()) {
			pageIndex = getFirstPageIndex();
			return false;
		}
		pageIndex--;
		return true;
	}

	public boolean nextPage() {
		if (pageIndex >= getAllPageNum()) {
			pageIndex = getAllPageNum();
			return false;
		}
		pageIndex++;
		return true;
	}

	public boolean hasNextPage() {
		return hasPage(pageIndex);
	}

	public boolean hasPage(int pageIndex) {
		// True only when a page follows the given one, e.g. page 2 of 3.
		if (pageIndex < getAllPageNum())
			return true;
		else
			return false;
	}

}
