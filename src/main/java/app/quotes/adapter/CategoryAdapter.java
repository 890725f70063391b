/*
 * Shows categories as name and thumbnail cells and narrows them by name. categories keeps the full
 * list passed in, while filtered is what the grid binds and counts; both start as the same list
 * object. getFilter builds matches from categories on the filter's worker thread, and
 * publishResults swaps filtered and refreshes, so positions given to getCategoryId refer to the
 * rows currently shown.
 */
package app.quotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quotes.item.Category;

import com.louisehayquotesandaffirmations.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for the category grid; the search filter narrows the shown rows by category name.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> implements Filterable {
    private ArrayList<Category> categories;
    private ArrayList<Category> filtered;
    public Context context;

    public CategoryAdapter(Context context, ArrayList<Category> data) {
        this.categories = data;
        // Both fields hold the caller's list itself, so until the first filter run, changes to
        // that list show up here directly.
        this.filtered = data;
        this.context = context;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        holder.name.setText(filtered.get(position).getName());
        Picasso.get().load(filtered.get(position).getImageThumb()).placeholder(R.drawable.placeholder).fit().centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, which shift whenever filtering changes the rows.
        return position;
    }

    /**
     * Position is into the filtered rows, so callers must pass the position as currently shown,
     * not an index into the full list.
     */
    public String getCategoryId(int position) {
        return filtered.get(position).getId();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Case-insensitive substring match: "lo" keeps "Love" and "Hello". An empty query
                // matches every name and so restores the full list.
                String query = constraint.toString().toLowerCase();
                ArrayList<Category> list = new ArrayList<>();
                for (Category category : categories) {
                    if (category.getName().toLowerCase().contains(query)) {
                        list.add(category);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is replaced by a new one; categories itself is never changed by
                // filtering.
                filtered = (ArrayList<Category>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        TextView name;

        CategoryViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_category);
            name = view.findViewById(R.id.tv_category);
        }

    }
}
