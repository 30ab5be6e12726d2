package com.oc.hnapp.android;

import java.util.List;

/**
 * Receives one page of query results.
 */
public interface HNQueryCallback {
	/**
	 * hasMoreItems mirrors the response's has_more_items flag.
	 */
	void onArticlesReceived(List<HNArticle> articles, boolean hasMoreItems);

	/**
	 * Called instead when the request or its response fails.
	 */
	void onQueryFailed(Exception error);
}
