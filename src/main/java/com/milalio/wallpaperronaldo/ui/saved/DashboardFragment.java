/*
 * Shows the images in the saved folder on external storage as a three-column grid and opens a
 * preview when one is tapped. onCreateView loads the file paths first, hides the text view only
 * when at least one path exists, and then builds the grid with that same list. A tap writes the
 * chosen position and path into static Cons fields before asking the hosting MainActivity to show
 * the preview, which relies on those fields already being set.
 */
package com.milalio.wallpaperronaldo.ui.saved;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milalio.wallpaperronaldo.MainActivity;
import com.milalio.wallpaperronaldo.R;
import com.milalio.wallpaperronaldo.adaptor.AdaptorSaved;
import com.milalio.wallpaperronaldo.cons.Cons;
import com.milalio.wallpaperronaldo.iface.OnClickWallpaper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DashboardFragment extends Fragment {

    AdaptorSaved adaptorSaved;
    RecyclerView recyclerView;
    ArrayList<String> imageList;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Must run before initView, which hands this list to the adapter; the loader never returns
        // null, so size() below needs no null check.
        imageList = loadImageFromFolder();
        if (imageList.size() > 0) {
            final TextView textView = root.findViewById(R.id.text_dashboard);
            // With an empty list the text view keeps whatever visibility the layout gives it.
            textView.setVisibility(View.INVISIBLE);
        }
        initView(root);
        return root;
    }
    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_saved);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adaptorSaved = new AdaptorSaved(getContext(), imageList);
        recyclerView.setAdapter(adaptorSaved);
        adaptorSaved.notifyDataSetChanged();
        adaptorSaved.setOnClickWallpaper(new OnClickWallpaper() {
            @Override
            public void onClick(int pos) {
                //Show Preview
                Cons.IS_SAVED = true;
                Cons.POS_SAVED = pos;
                // pos indexes imageList, the same list the adapter shows, so the path matches the
                // tapped cell; for example, pos 2 picks the third path.
                Cons.SELECTED_WALLPAPER_SAVED = imageList.get(pos);
                ((MainActivity) requireActivity()).showPreviewWallpaper();
            }
        });
    }
    /**
     * Returns full paths for every file in the saved folder, in whatever order File.list gives; a
     * missing folder or a null listing yields an empty list, never null.
     */
    private ArrayList<String> loadImageFromFolder() {
        ArrayList<String> imagePaths = new ArrayList<>();
        ArrayList<String> inFiles = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory(), Cons.IMAGE_LOC + Cons.IMAGE_LOC_NAME);
        if (file.exists()) {
            String[] files = file.list((dir, name) -> new File(dir, name).isFile());
            if (files != null) {
                Collections.addAll(inFiles, files);
            }
        }
        for (String img : inFiles) {
            imagePaths.add(file.getPath() + "/" + img);
        }
        return imagePaths;
    }

}
