/*
 * Shows the full news text that BaseActivity.newsText holds. Back always returns to HomePage
 * rather than to whatever screen lies underneath.
 */
package com.elneno;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the whole news text that the home screen's ticker scrolls.
 */
public class NewsTickerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_ticker);
        ((TextView) findViewById(R.id.news_text)).setText(newsText);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing HomePage in the task and closes the screens above
     * it. The "home" backpage extra matches what other screens send.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        finish();
    }
}
