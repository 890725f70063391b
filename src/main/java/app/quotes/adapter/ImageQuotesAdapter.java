/*
 * Binds image quote cells and hands every other view type and holder to QuotesTextAdapter.
 * onCreateViewHolder leaves view type -1 and types from 1000 up to the parent, and
 * onBindViewHolder binds only its own holder type, deferring the rest. Taps are passed to
 * helper.handleItemClick with type "list"; itemListener, given to that helper, copies the shown
 * quotes into ItemRegistry's second list and starts the image details screen.
 */
package app.quotes.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.interfaces.ItemClickListener;
import app.quotes.model.Quote;

import com.example.quotesdiary.QuoteDetailsImage;
import com.example.utils.AppHelper;
import com.example.utils.ItemRegistry;
import com.louisehayquotesandaffirmations.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Image quotes adapter for the two-column grids: the image twin of QuotesTextAdapter, whose ad
 * slots (null entries in quotes), progress footer and ad members it shares; quote cells show the
 * image and a tap opens the image details screen.
 */
public class ImageQuotesAdapter extends QuotesTextAdapter {

    /**
     * Same list the parent receives as data; positions in it line up with adapter positions, and
     * the slot one past its end is the footer.
     */
    private ArrayList<Quote> quotes;
    /**
     * Full list sent to the details screen as "arr"; the "pos" extra comes from indexInAll for the
     * tapped row.
     */
    private ArrayList<Quote> allQuotes;
    private Boolean userFlag;
    private AppHelper helper;
    ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onClick(int position, String type) {
            // A row being removed has no position: its taps do nothing.
            if (type.equals("list") && position != RecyclerView.NO_POSITION) {
                // Clearing first keeps the registry's second list an exact copy of the current
                // rows instead of growing with each tap.
                ItemRegistry.getInstance().getSecondList().clear();
                ItemRegistry.getInstance().getSecondList().addAll(quotes);
                // The details screen gets the position, the full list and the user flag as extras;
                // "arr" has to be serialisable, which Quote is.
                Intent intent = new Intent(context, QuoteDetailsImage.class);
                intent.putExtra("pos", indexInAll(position));
                intent.putExtra("arr", allQuotes);
                intent.putExtra("user", userFlag);
                context.startActivity(intent);
            }
        }
    };

    public ImageQuotesAdapter(Context context, Boolean user, ArrayList<Quote> data, ArrayList<Quote> allQuotes) {
        super(context, user, data, allQuotes);
        this.quotes = data;
        this.allQuotes = allQuotes;
        this.userFlag = user;
        helper = new AppHelper(context, itemListener);
    }

    /**
     * With five quotes, position 5 is the footer and positions 0 to 4 are rows.
     */
    public boolean isFooter(int position) {
        return position == quotes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 and codes from 1000 up are created by the parent; every other type gets an image
        // cell.
        if (viewType == -1 || viewType >= 1000) {
            return super.onCreateViewHolder(parent, viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_image, parent, false);
        return new QuoteImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Holders the parent created are bound by the parent, so only image cells reach the quote
        // code below.
        if (!(viewHolder instanceof QuoteImageViewHolder)) {
            super.onBindViewHolder(viewHolder, position);
            return;
        }
        QuoteImageViewHolder holder = (QuoteImageViewHolder) viewHolder;

        // The approved badge shows only when userFlag is set and the quote is approved; the
        // explicit GONE resets recycled cells.
        if (userFlag && quotes.get(position).isApproved()) {
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }

        Picasso.get().load(quotes.get(position).getImage()).placeholder(R.drawable.placeholder).fit().centerCrop().into(holder.image);
        // Counts arrive as strings and are parsed to double before formatting, so each must be a
        // numeric string or parseDouble throws.
        holder.likeCount.setText(helper.formatNumber(Double.valueOf(Double.parseDouble(quotes.get(position).getTotalLikes()))));
        holder.viewsCount.setText(helper.formatNumber(Double.valueOf(Double.parseDouble(quotes.get(position).getTotalViews()))));
        // Both branches set the icon so a reused cell never keeps the previous quote's like state.
        if (quotes.get(position).isLiked()) {
            holder.likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
        } else {
            holder.likeIcon.setImageResource(R.mipmap.ic_like_grey);
        }
        // The position is read at tap time rather than captured at bind time, so the tap follows
        // the row after inserts or removals.
        holder.itemView.setOnClickListener(view -> helper.handleItemClick(holder.getAdapterPosition(), "list"));
    }

    class QuoteImageViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        ImageView likeIcon, statusIcon;
        TextView likeCount, viewsCount;

        QuoteImageViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.iv_quotes_image);
            likeIcon = view.findViewById(R.id.iv_like_image);
            statusIcon = view.findViewById(R.id.iv_img_status);
            likeCount = view.findViewById(R.id.tv_like_image);
            viewsCount = view.findViewById(R.id.tv_views_image);

            // Gives the status badge the "approved" text as its tooltip.
            TooltipCompat.setTooltipText(statusIcon, context.getString(R.string.approved));
        }
    }
}
