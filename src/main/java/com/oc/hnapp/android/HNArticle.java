/*
 * Holds one article record with its author, links, posting date, comment count, score and title,
 * built by the query task from each JSON item. Equality and hashing compare all seven fields by
 * value.
 */
package com.oc.hnapp.android;

import java.util.Date;

public class HNArticle {
	public final String author;
	public final String commentsUrl;
	public final Date date;
	public final int numComments;
	public final int score;
	public final String title;
	public final String url;
	
	public HNArticle(String author, String commentsUrl, Date date, int numComments, 
		int score, String title, String url)
    {
	    this.author = author;
	    this.commentsUrl = commentsUrl;
	    this.date = date;
	    this.numComments = numComments;
	    this.score = score;
	    this.title = title;
	    this.url = url;
    }

	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HNArticle hnArticle = (HNArticle) o;

        // Checks the int fields first, then the object fields with equals, so content rather than
        // identity decides a match.
        return numComments == hnArticle.numComments && score == hnArticle.score && author.equals(hnArticle.author) && commentsUrl.equals(hnArticle.commentsUrl) && date.equals(hnArticle.date) && title.equals(hnArticle.title) && url.equals(hnArticle.url);

    }

    @Override
    public int hashCode() {
        // Folds the same seven fields that equals uses with multiplier 31, so equal articles get
        // equal hash codes.
        int result = author.hashCode();
        result = 31 * result + commentsUrl.hashCode();
        result = 31 * result + date.hashCode();
        result = 31 * result + numComments;
        result = 31 * result + score;
        result = 31 * result + title.hashCode();
        result = 31 * result + url.hashCode();
        return result;
    }
}
