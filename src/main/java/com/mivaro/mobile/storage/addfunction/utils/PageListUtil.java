/*
 * Returns page currentPageIndex (counting from 1) of ten items as a subList view, or null for a
 * null or empty list.
 */
package com.mivaro.mobile.storage.addfunction.utils;

import java.util.List;

public class PageListUtil {
	public final static int pageSize = 10;

	public static List getPageList(List list, int currentPageIndex) {
		List newList = null;
		if (list != null && list.size() != 0) {
			int subFromIndex = 0;
			int subToIndex = 0;
			// Rounds up: 23 items give (23+9)/10 = 3 pages, and page 3 covers indices 20 to 23.
			int pageCount = (list.size() + pageSize - 1) / pageSize;
			// out-of-range pages yield an empty sublist
			if (currentPageIndex <= pageCount && currentPageIndex != 0) {
				subFromIndex = (currentPageIndex - 1) * pageSize;
				if (currentPageIndex >= pageCount) {
					subToIndex = list.size();
				} else {
					subToIndex = currentPageIndex * pageSize;
				}
			}
			newList = list.subList(subFromIndex, subToIndex);
			return newList;
		} else {
			return null;
		}
	}
}
