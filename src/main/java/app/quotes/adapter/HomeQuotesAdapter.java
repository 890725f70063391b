/*
 * Shows a list of Quote objects in home-screen cells, each with the quote's image and its like,
 * view and download counts. RecyclerView calls onCreateViewHolder to inflate a cell and cache its
 * views in HomeViewHolder, then onBindViewHolder to fill those views for one position. The adapter
 * stores the list it is given without copying it, so a caller that changes that list must notify
 * the adapter. Images load asynchronously through Picasso, and counts are formatted by an
 * AppHelper built once per adapter.
 */
package app.quotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quotes.model.Quote;

import com.example.utils.AppHelper;
import com.louisehayquotesandaffirmations.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class HomeQuotesAdapter extends RecyclerView.Adapter<HomeQuotesAdapter.HomeViewHolder> {
    private ArrayList<Quote> quotes;
    public Context context;
    private AppHelper shareHelper;

    public HomeQuotesAdapter(Context context, ArrayList<Quote> data) {
        this.quotes = data;
        this.context = context;
        shareHelper = new AppHelper(context);
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_qutoes_home, parent, false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeViewHolder holder, final int position) {

        // Counts are stored as strings and parsed to double only so AppHelper.formatNumber can
        // format them. For example, "1500" becomes 1500.0. A string that is not a number throws
        // NumberFormatException here.
        holder.likeText.setText(shareHelper.formatNumber(Double.valueOf(Double.parseDouble(quotes.get(holder.getAdapterPosition()).getTotalLikes()))));
        holder.viewsText.setText(shareHelper.formatNumber(Double.valueOf(Double.parseDouble(quotes.get(holder.getAdapterPosition()).getTotalViews()))));
        holder.downloadText.setText(shareHelper.formatNumber(Double.valueOf(Double.parseDouble(quotes.get(holder.getAdapterPosition()).getTotalDownloads()))));
        // AppHelper.getImageUrl builds the URL from the quote's image name and the home string
        // resource.
        RequestCreator rt = Picasso.get().load(shareHelper.getImageUrl(quotes.get(position).getImage(), context.getString(R.string.home)));
        {
            // fit() waits until the image view has been measured and decodes to its size.
            // centerCrop fills the view by cropping the overflow, and the placeholder shows until
            // the load finishes.
            rt.fit();

            rt.centerCrop();
            rt.placeholder(R.drawable.placeholder);
            {
                // Loading into a view cancels any earlier Picasso request for that view, so a
                // recycled cell does not end up with a previous row's image.
                rt.into(holder.image);
            }
        }

    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows are inserted or removed above
        // it.
        return position;
    }

    /**
     * Looks up the cell's views once at creation so each bind can reuse them without searching the
     * layout.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        TextView likeText;
        TextView viewsText;
        TextView downloadText;

        HomeViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_quotes_home);
            likeText = view.findViewById(R.id.tv_home_like);
            viewsText = view.findViewById(R.id.tv_home_views);
            downloadText = view.findViewById(R.id.tv_home_download);


        }

    }
}
