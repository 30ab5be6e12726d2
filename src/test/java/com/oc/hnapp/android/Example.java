package com.oc.hnapp.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example caller, under Robolectric as its Android host; surefire's default includes leave it out.
 * Run it with stubs/hnapp.py serving, as README.md shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Example implements HNQueryCallback {
	@Test
	public void run() throws Exception {
		String q = System.getProperty("q");
		String minScore = System.getProperty("minScore");
		int page = Integer.parseInt(System.getProperty("page", "1"));
		HNQueryTask task = q == null ? new HNQueryTask(this, Integer.parseInt(minScore), page)
			: minScore == null ? new HNQueryTask(this, q, page)
			: new HNQueryTask(this, q, Integer.parseInt(minScore), page);
		task.execute().get();
		// Runs onPostExecute, which hands the page to onArticlesReceived.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	public void onArticlesReceived(List<HNArticle> articles, boolean hasMoreItems) {
		for (HNArticle article : articles) {
			System.out.println(article.score + " points: " + article.title + " by " + article.author + ", "
				+ article.date + ", " + article.numComments + " comments, " + article.url);
		}
		System.out.println(hasMoreItems ? "More pages follow." : "No more pages.");
	}

	@Override
	public void onQueryFailed(Exception error) {
		System.out.println("The query failed: " + error);
	}
}
