package com.norvalia.callbacks;

/** Gets the news text of GetNewsList. */
public interface NewsCallback {

    void onNewsLoaded(String news);
}
