/*
 * Shows one page of categories as an alphabetically sorted two-column grid that a toolbar search
 * box can filter, and opens QuotesByCategory for a tapped category. newInstance packs the page
 * index and list into the fragment arguments, and onCreateView unpacks them and wires the grid and
 * tap handling. setupList then sorts the list, attaches the adapter and chooses between the grid
 * and the empty view. Taps go from RecyclerTouchListener to AppHelper, which holds the
 * ItemClickListener that builds the intent. The search listener reads searchView, which
 * onCreateOptionsMenu assigns.
 */
package app.quotes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.quotes.adapter.CategoryAdapter;
import app.quotes.item.Category;
import app.quotes.interfaces.ItemClickListener;
import androidx.core.view.MenuItemCompat;
import com.example.quotesdiary.QuotesByCategory;
import com.example.utils.AppHelper;
import com.example.utils.RecyclerTouchListener;
import com.louisehayquotesandaffirmations.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryListFragment extends Fragment {

    private int position;
    private ArrayList<Category> categories;
    private CategoryAdapter adapter;
    private AppHelper apiClient;
    private RecyclerView categoryList;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    private SearchView searchView;

    /**
     * Arguments are kept when the fragment is re-created, so the page index and list travel in the
     * Bundle and onCreateView reads them back under the same keys.
     */
    public static CategoryListFragment newInstance(int position, ArrayList<Category> categories) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("someInt", position);
        bundle.putSerializable("array", categories);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cat_by_type, container, false);

        // Falls back to page 0 when the key is absent.
        position = getArguments().getInt("someInt", 0);
        // The arguments hand back the pager's list itself, so sorting below also sorts the
        // pager's list.
        categories = (ArrayList<Category>) getArguments().getSerializable("array");
        apiClient = new AppHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String name) {
                Intent intent = new Intent(getActivity(), QuotesByCategory.class);
                // The adapter position is turned into a category id and then into an index in
                // categories, so the extras come from the matching entry of the full list;
                // Integer.parseInt throws NumberFormatException on a non-numeric id.
                int cid = Integer.parseInt(adapter.getCategoryId(position));
                int index = findCategoryIndex(cid);
                intent.putExtra("cid", categories.get(index).getId());
                intent.putExtra("cname", categories.get(index).getName());
                // The outer field is named explicitly because the parameter position shadows it,
                // so this sends the page index rather than the tapped row.
                intent.putExtra("pos", CategoryListFragment.this.position);
                startActivity(intent);
            }
        });

        categoryList = (RecyclerView) view.findViewById(R.id.rv_category);
        adapter = new CategoryAdapter(getActivity(), categories);

        // Two columns; setHasFixedSize lets RecyclerView skip re-measuring itself when items
        // change, and stable ids let it match items across data changes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        categoryList.setLayoutManager(gridLayoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setHasFixedSize(true);
        adapter.setHasStableIds(true);


        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) view.findViewById(R.id.btn_empty_try);

        categoryList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            apiClient.handleItemClick(position, "");
            }
        }));
        setupList();
        setHasOptionsMenu(true);
        return view;
    }


    /**
     * Sorts in place, ignoring case, before the adapter is attached, so the first layout already
     * uses that order: for example "banana", "Apple", "cherry" become "Apple", "banana", "cherry".
     */
    private void setupList() {
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category o1, Category o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        categoryList.setAdapter(adapter);
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (categories.size() == 0) {
            // The retry button is hidden because this fragment gives it no action; the message
            // only reports that no categories were found.
            retryButton.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.err_no_cat_found));
            emptyLayout.setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            categoryList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means the menu ends up with what menu_search defines instead of adding it
        // to items already present.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The collapse flag lets the search item expand into its SearchView and fold back into an
        // icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Created with the fragment but attached only in onCreateOptionsMenu after searchView is
     * assigned, so searchView is set whenever these callbacks run.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering only while the box is expanded ignores text changes reported while it is
            // collapsed; returning true marks the change as handled.
            if (!searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves the submit action to the SearchView's default handling.
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Index of the category with the given id, or 0 when none matches
    public int findCategoryIndex(int id){
         // Worked example: with ids "7", "3", "9", id 3 gives index 1, while id 5 matches nothing
         // and gives 0; every id is parsed on the way, so a non-numeric id throws.
         int index = 0;
          for (int i=0; i<categories.size(); i++){
              if (id == Integer.parseInt(categories.get(i).getId())){
                   index = i;
                  break;
              }
          }

        return index;
    }
}
