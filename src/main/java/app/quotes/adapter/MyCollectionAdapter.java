/*
 * Shows saved quote images from local file paths in a grid and lets the user open, share or delete
 * each one. On each bind, the cell's image and buttons get click listeners. Image and share taps
 * go to AppHelper.handleItemClick with a "list" or "share" type. itemListener, handed to AppHelper
 * in the constructor, handles those two types by starting MyCollectionDetail or calling
 * shareImage. A delete tap opens a confirmation dialog, and only its positive button removes the
 * file from storage and the path from the list. The adapter works on the list object it is given,
 * so a deletion also shrinks the caller's list.
 */
package app.quotes.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.interfaces.ItemClickListener;

import com.example.quotesdiary.MyCollectionDetail;
import com.example.utils.AppHelper;
import com.louisehayquotesandaffirmations.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MyCollectionAdapter extends RecyclerView.Adapter<MyCollectionAdapter.MyCollectionViewHolder> {

    private ArrayList<String> paths;
    public Context context;
    /**
     * Built in a field initializer so it already exists when the constructor passes it to
     * AppHelper. It reads shareHelper only when a click arrives, by which time the constructor has
     * set it. Types other than "share" and "list" are ignored.
     */
    ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onClick(int position, String type) {
            switch (type) {
                case "share":
                    shareHelper.shareImage(paths.get(position));
                    break;
                case "list":
                    Intent intent = new Intent(context, MyCollectionDetail.class);
                    intent.putExtra("pos", position);
                    // The detail screen receives the whole path list plus the tapped index, not
                    // just the one path.
                    intent.putExtra("array", paths);
                    context.startActivity(intent);
                    break;
            }
        }
    };
    public AppHelper shareHelper;

    public MyCollectionAdapter(Context context, ArrayList<String> mediaInfo) {

        // The caller's list is kept as is, not copied, so removals in deleteItem are visible to
        // whoever passed it in.
        this.paths = mediaInfo;
        this.context = context;
        shareHelper = new AppHelper(context, itemListener);
    }


    @Override
    public MyCollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quote_my, parent, false);
        return new MyCollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyCollectionViewHolder holder, int position) {

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareHelper.handleItemClick(holder.getAdapterPosition(), "list");
            }
        });
       RequestCreator rt = Picasso.get().load("file://" + paths.get(position));
        {
            rt.fit();
            rt.centerCrop();
            rt.placeholder(R.drawable.placeholder);
            {
                rt.into(holder.image);
            }

        }
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareHelper.handleItemClick(holder.getAdapterPosition(), "share");
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row being removed has no position and nothing to delete.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    confirmDelete(holder.getAdapterPosition());
            }
        });


    }

    @Override
    public int getItemCount() {
        return paths.size();
    }


    class MyCollectionViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        ImageView deleteButton, shareButton;


        MyCollectionViewHolder(View view) {
            super(view);
            deleteButton = (ImageView) view.findViewById(R.id.iv_my_delete);
            shareButton = (ImageView) view.findViewById(R.id.iv_my_share);
            image = (RoundedImageView) view.findViewById(R.id.iv_my);

        }

    }

    private void confirmDelete(final int position) {
        // The position passed in is the one read when the delete button was tapped. The dialog
        // uses the app's AlertDialog theme.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
        builder.setMessage(context.getString(R.string.sure_delete));

        // Only the positive button deletes anything.
        builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialogInterface, int i) {
                deleteItem(position);
            }
        });
        // The cancel listener does nothing. The dialog closes on its own when either button is
        // pressed, so cancelling leaves the file and the list untouched.
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    private void deleteItem(int position) {
        // deleteQuietly reports no failure, so the row is removed from the list even when the file
        // could not be deleted.
        FileUtils.deleteQuietly(new File(paths.get(position)));
        paths.remove(position);
        // The path is removed from the list before notifyItemRemoved, so the item count already
        // matches when RecyclerView animates only that row out.
        notifyItemRemoved(position);
    }


}
