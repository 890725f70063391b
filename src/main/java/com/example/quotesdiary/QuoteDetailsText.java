/*
 * Keeps the whole pager, like, delete and registry flow of QuoteDetailsImage and changes only how
 * a page looks and how a quote is shared. Pages are TextViews styled from the quote's own colour
 * and font fields, and sharing sends plain text through the system chooser, with no download. The
 * save button is hidden, since the parent's save only downloads images.
 */
package com.example.quotesdiary;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quotes.model.Quote;

import com.louisehayquotesandaffirmations.R;

/**
 * The text twin of QuoteDetailsImage: pages show the quote's text with its colours and font, share
 * sends the text, and there is nothing to save.
 */
public class QuoteDetailsText extends QuoteDetailsImage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent reads type when sending likes and posting events, so it is set first, before
        // anything in the parent's onCreate runs.
        type = "text";
        super.onCreate(savedInstanceState);
        // Hidden after super.onCreate, because the button exists only once the parent has set the
        // layout.
        findViewById(R.id.btn_details_save).setVisibility(View.GONE);
    }

    @Override
    protected View pageView(ViewGroup container, Quote quote) {
        TextView text = (TextView) getLayoutInflater().inflate(R.layout.layout_details_text, container, false);
        // getBgColor must always be a colour string Color.parseColor accepts, while font colour
        // and font may be blank, which keeps the layout's defaults.
        text.setBackgroundColor(Color.parseColor(quote.getBgColor()));
        if (!quote.getFontColor().trim().equals("")) {
            text.setTextColor(Color.parseColor(quote.getFontColor()));
        }
        if (!quote.getFont().trim().equals("")) {
            // The font name is a file under the assets folder fonts/quotes; createFromAsset throws
            // if that file does not exist.
            text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/quotes/" + quote.getFont()));
        }
        text.setText(quote.getQuote());
        return text;
    }

    @Override
    protected void share(Quote quote) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_via));
        // The shared text is the quote, a blank line, then the app name and a store link built
        // from this package name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, quote.getQuote() + "\n\n" + getString(R.string.app_name) + " - " + "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
    }
}
