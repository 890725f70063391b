/*
 * Lists image files found under the app's folder in external storage in a two-column grid, or
 * shows an empty text when there are none. Each scan runs in LoadImagesTask. doInBackground calls
 * loadImagePaths, and onPostExecute copies the result into imagePaths on the UI thread. It then
 * builds the adapter on the first result or notifies it on later ones, and updateVisibility picks
 * the grid or the empty text. Scans start in onCreateView and again in every onResume, so a newly
 * created view is scanned twice.
 */
package app.quotes.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.adapter.MyCollectionAdapter;

import com.example.utils.AppHelper;
import com.louisehayquotesandaffirmations.R;

import java.io.File;
import java.util.ArrayList;

public class MyCollectionFragment extends Fragment {
    GridLayoutManager gridLayoutManager;
    MyCollectionAdapter adapter;
    RecyclerView recyclerView;
    ArrayList<String> imagePaths;
    TextView emptyText;
    /**
     * 0 scans the my_quotes subfolder; any other value scans the whole app folder, and therefore
     * my_quotes as well, since the walk is recursive.
     */
    int type;
    // The scan runs on a worker thread, which may end after the fragment has left its activity.
    Context appContext;

    /**
     * Instance method that returns a separate new fragment. type is read back from this argument
     * in onCreateView.
     */
    public MyCollectionFragment newInstance(int someInt) {
        MyCollectionFragment fragment = new MyCollectionFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_coll, container, false);

        imagePaths = new ArrayList<>();
        // A rebuilt view gets a new adapter on its new list.
        adapter = null;
        // getActivity must be non-null here; the application context outlives the activity for use
        // during a background scan.
        appContext = getActivity().getApplicationContext();
        final Bundle args = getArguments();
        // The arguments must be set, as newInstance does; with no Bundle this line throws.
        type = args.getInt("someInt", 0);
        AppHelper requestHelper = new AppHelper(getActivity());

        emptyText = view.findViewById(R.id.tv_mycoll_empty);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView = view.findViewById(R.id.recyclerView_myCollection);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);


        new LoadImagesTask().execute();

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        // A resume with no activity starts no scan, since onPostExecute would have nothing to
        // show.
        if (getActivity() != null) {
            new MyCollectionFragment.LoadImagesTask().execute();
        }
        super.onResume();

    }

    public ArrayList<String> loadImagePaths() {
        File file1;
        // For type 0 the path is external storage, then app_name, then my_quotes; otherwise it
        // stops at app_name. Both names come from string resources read through appContext.
        if (type == 0)
            file1 = new File(Environment.getExternalStorageDirectory() +
                    java.io.File.separator + appContext.getString(R.string.app_name) + java.io.File.separator
                    + appContext.getString(R.string.my_quotes) + java.io.File.separator);
        else
            file1 = new File(Environment.getExternalStorageDirectory() +
                    java.io.File.separator + appContext.getString(R.string.app_name) + "/");

        // Each scan fills a new list: the one shared with the adapter changes only on the UI thread.
        ArrayList<String> paths = new ArrayList<>();
        if (file1.exists()) {
            // Collect the image files of the directory, recursively.
            String[] exts = {"jpg", "jpeg", "png"};

            // The true flag makes listFiles walk all subfolders, keeping files whose names end in
            // one of the listed extensions.
            for (File file : org.apache.commons.io.FileUtils.listFiles(file1, exts, true)) {
                String filePath = file.getAbsolutePath();
                paths.add(filePath);
            }
        }
        return paths;
    }

    public void updateVisibility() {
        // The grid shows only when at least one path was found; an empty or missing folder shows
        // the empty text.
        if (imagePaths.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * As a non-static inner class, each task holds a reference to this fragment until it finishes.
     */
    public class LoadImagesTask extends AsyncTask<String, String, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            return loadImagePaths();
        }

        @Override
        protected void onPostExecute(ArrayList<String> response) {
            // The fragment may be detached by the time the scan ends. The first result creates the
            // adapter, later results only notify it. Replacing the list's contents keeps repeated
            // scans on resume from adding duplicate paths.
            if (getActivity() != null) {
                imagePaths.clear();
                imagePaths.addAll(response);
                if (adapter == null) {
                    adapter = new MyCollectionAdapter(getActivity(), imagePaths);
                    recyclerView.setAdapter(adapter);
                } else
                    adapter.notifyDataSetChanged();

                updateVisibility();
            }
            super.onPostExecute(response);
        }
    }
}
