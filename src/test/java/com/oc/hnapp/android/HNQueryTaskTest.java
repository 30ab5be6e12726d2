/*
 * Tests the query task against the local Python script: the class setup starts the script once on
 * the port in http.proxyPort and waits for its ready line, and all tests share that one process
 * until the class teardown destroys it. Each test builds a task from words, a minimum score or
 * both, plus a page, runs it through _run, and then asserts on whatever the callback methods
 * stored in the instance fields.
 */
package com.oc.hnapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each job against the stand-in stubs/hnapp.py, which the proxy setting in pom.xml points hnapp.com at.
 */
@RunWith(RobolectricTestRunner.class)
public class HNQueryTaskTest implements HNQueryCallback {
	// The values of stubs/articles.json.
	private static final HNArticle JAVA_27 = _article("alice", "5", "2026-12-15T09:30:00Z", 45, 120,
		"Java 27 early access builds", "https://blog.example/java27");
	private static final HNArticle JAVA_MATTERS = _article("carol", "3", "2026-12-13T07:45:00Z", 3, 40,
		"Why Java still matters", "https://essays.example/java");
	private static final HNArticle SQLITE = _article("dave", "2", "2026-12-12T21:10:00Z", 230, 200,
		"SQLite as an application format", "https://db.example/sqlite");
	private static final HNArticle RECORDS = _article("erin", "1", "2026-12-11T12:00:00Z", 18, 70,
		"Records and sealed types in Java", "https://code.example/records");

	private static Process _server;
	private List<HNArticle> _articles;
	private boolean _hasMoreItems;
	private Exception _error;

	private static HNArticle _article(String author, String id, String date, int numComments, int score,
			String title, String url) {
		return new HNArticle(author, "https://news.example/" + id, Date.from(Instant.parse(date)),
			numComments, score, title, url);
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// The script's stderr joins the build output, while its stdout stays a pipe so the ready
		// line can be read.
		_server = new ProcessBuilder("python3", "stubs/hnapp.py", System.getProperty("http.proxyPort"))
			.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// The stand-in prints a line once it listens.
		new BufferedReader(new InputStreamReader(_server.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopServer() {
		_server.destroy();
	}

	@Override
	public void onArticlesReceived(List<HNArticle> articles, boolean hasMoreItems) {
		_articles = articles;
		_hasMoreItems = hasMoreItems;
	}

	@Override
	public void onQueryFailed(Exception error) {
		_error = error;
	}

	/**
	 * Block on the background work first; the idle call then runs the result delivery posted to
	 * the main looper, and without it the fields stay null.
	 */
	private void _run(HNQueryTask task) throws Exception {
		task.execute().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void findsArticlesByWords() throws Exception {
		_run(new HNQueryTask(this, "java", 1));
		assertEquals(Arrays.asList(JAVA_27, JAVA_MATTERS), _articles);
		assertTrue(_hasMoreItems);
	}

	@Test
	public void findsArticlesByWordsAboveMinScore() throws Exception {
		_run(new HNQueryTask(this, "java", 50, 1));
		// A minimum of 50 drops JAVA_MATTERS, whose score is 40, and keeps JAVA_27 at 120 and
		// RECORDS at 70.
		assertEquals(Arrays.asList(JAVA_27, RECORDS), _articles);
		assertFalse(_hasMoreItems);
	}

	@Test
	public void findsArticlesAboveMinScoreOnSecondPage() throws Exception {
		_run(new HNQueryTask(this, 50, 2));
		assertEquals(Arrays.asList(SQLITE, RECORDS), _articles);
		assertFalse(_hasMoreItems);
	}

	@Test
	public void reportsFailedQuery() throws Exception {
		// Nothing listens on port 1.
		String port = System.setProperty("http.proxyPort", "1");
		try {
			_run(new HNQueryTask(this, "java", 1));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertTrue(_error instanceof ConnectException);
	}
}
