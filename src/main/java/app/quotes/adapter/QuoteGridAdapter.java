/*
 * Binds each text quote into a single TextView with its background colour, plus its text colour
 * and font asset when those are set. The list and context are the caller's own objects, held
 * without copying.
 */
package app.quotes.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quotes.model.Quote;

import com.louisehayquotesandaffirmations.R;

import java.util.ArrayList;

/**
 * Adapter for the home feed of text quotes, each shown in its own colours and font.
 */
public class QuoteGridAdapter extends RecyclerView.Adapter<QuoteGridAdapter.QuoteGridViewHolder> {
    private ArrayList<Quote> quotes;
    public Context context;

    public QuoteGridAdapter(Context context, ArrayList<Quote> data) {
        this.quotes = data;
        this.context = context;
    }

    @Override
    public QuoteGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quote_grid, parent, false);
        return new QuoteGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuoteGridViewHolder holder, final int position) {
        holder.quoteText.setText(quotes.get(position).getQuote());
        // bgColor must be a string Color.parseColor accepts, such as "#FF5722"; an empty value
        // makes it throw IllegalArgumentException.
        holder.quoteText.setBackgroundColor(Color.parseColor(quotes.get(position).getBgColor()));
        // A blank font colour or font leaves whatever the layout, or the cell's previous binding,
        // last set.
        if (!quotes.get(position).getFontColor().trim().equals("")) {
            holder.quoteText.setTextColor(Color.parseColor(quotes.get(position).getFontColor()));
        }
        if (!quotes.get(position).getFont().trim().equals("")) {
            // Font values are file names under assets/fonts/quotes/, so "x.ttf" loads
            // fonts/quotes/x.ttf; a new Typeface is created on every bind.
            holder.quoteText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/quotes/" + quotes.get(position).getFont()));
        }
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class QuoteGridViewHolder extends RecyclerView.ViewHolder {

        TextView quoteText;

        QuoteGridViewHolder(View view) {
            super(view);
            quoteText = view.findViewById(R.id.tv_quote_grid);
        }

    }
}
