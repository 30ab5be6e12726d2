/*
 * Fetches one page of search results as JSON on a worker thread, turns each item into an HNArticle
 * and reports back to a callback on the main thread. The constructors build the query text,
 * optionally adding a minimum-score filter. doInBackground does the request and parsing and stores
 * any failure in _error; onPostExecute then passes on either the list or that error.
 */
package com.oc.hnapp.android;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.CharBuffer;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HNQueryTask extends AsyncTask<Void, Void, HNQueryTask.HNArticleList> {
	/**
	 * Carries the parsed articles and the server's has_more_items flag back from the worker as one
	 * result.
	 */
	public static class HNArticleList {
		public final List<HNArticle> articles = new ArrayList<HNArticle>();
		public final boolean hasMore;
		public HNArticleList(boolean hasMore) {
			this.hasMore = hasMore;
		}
		
	}

	/**
	 * Uses the English locale so that weekday and month names parse whatever the device language
	 * is.
	 */
	private static final DateFormat _dateParser = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
	
	private final HNQueryCallback _callback;
	private final String _query;
	private final int _page;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute, which AsyncTask
	 * runs afterwards on the main thread.
	 */
	private Exception _error;
	
	public HNQueryTask(HNQueryCallback callback, String query, int page) {
		_callback = callback;
		_query = query;
		_page = page;
	}
	
	public HNQueryTask(HNQueryCallback callback, String query, int minScore,
	        int page) {
		// Appends the filter, so query "rust" with minScore 50 becomes "rust score>50".
		this(callback, query + " score>" + minScore, page);
	}

	public HNQueryTask(HNQueryCallback callback, int minScore, int page) {
		this(callback, "score>" + minScore, page);
	}

	@Override
	protected HNArticleList doInBackground(Void... params) {
		try {
			Thread.sleep(new SecureRandom().nextInt(2000) + 2000);
			
			// Encoding turns the space and > of a score filter into + and %3E.
			URL url = new URL(
					"http://hnapp.com/json?q="
							+ URLEncoder.encode(_query, "UTF-8") + "&page="
							+ _page);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			JSONObject json;
			try {
				json = new JSONObject(_toString(con.getInputStream()));
			} finally {
				// Runs in finally so the connection is released even when reading the response
				// throws.
				con.disconnect();
			}
			HNArticleList list = new HNArticleList(json.getBoolean("has_more_items"));
			
			JSONArray items = json.getJSONArray("items");
			
			// A missing key or an unparseable date throws and aborts the whole page rather than
			// skipping one item.
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				list.articles.add(
						new HNArticle(item.getString("author"),
							item.getString("comments_url"),
							_dateParser.parse(item.getString("date_posted")),
							item.getInt("num_comments"), 
							item.getInt("score"),
							item.getString("title"),
							item.getString("url")
							));
			}
			return list;
		} catch (IOException e) {
			_error = e;
		} catch (JSONException e) {
			_error = e;
		} catch (ParseException e) {
			_error = e;
		} catch (InterruptedException e) {
		}
		
		// An interrupt leaves _error null, so onPostExecute calls neither callback method.
		return null;
	}

	private String _toString(InputStream stream) throws IOException {
		Reader reader = new InputStreamReader(stream);
		StringBuilder content = new StringBuilder();
        CharBuffer buf = CharBuffer.allocate(2 * 1024);
        // Each read fills buf from its position; flip exposes only the chars just read for append,
        // and clear resets buf for the next read.
        while (reader.read(buf) != -1) {
        	buf.flip();
        	content.append(buf);
        	buf.clear();
        }
        return content.toString();
	}

	@Override
	protected void onPostExecute(HNArticleList result) {
		// result is null if the query failed or there was an interrupt
		if (result != null) {
			_callback.onArticlesReceived(result.articles, result.hasMore);
		} else if (_error != null) {
			_callback.onQueryFailed(_error);
		}
	}
}
