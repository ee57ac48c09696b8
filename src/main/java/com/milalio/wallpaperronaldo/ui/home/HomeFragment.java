/*
 * Builds the home grid from the wallpapers string array. On a tap it writes the choice into the
 * static fields of Cons and only then asks MainActivity to replace this fragment with the preview,
 * so the shared state is set before the preview exists.
 */
package com.milalio.wallpaperronaldo.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milalio.wallpaperronaldo.MainActivity;
import com.milalio.wallpaperronaldo.R;
import com.milalio.wallpaperronaldo.adaptor.AdaptorSaved;
import com.milalio.wallpaperronaldo.cons.Cons;
import com.milalio.wallpaperronaldo.model.Wallpaper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The grid of the app's wallpaper links; a tap previews that link.
 */
public class HomeFragment extends Fragment {

    AdaptorSaved adaptorSaved;
    RecyclerView recyclerView;
    ArrayList<String> linkList;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // The array is wrapped in an ArrayList because the adapter's constructor takes one. It is
        // read again on each onCreateView.
        linkList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.wallpapers)));
        recyclerView = root.findViewById(R.id.rv_home);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adaptorSaved = new AdaptorSaved(getContext(), linkList);
        recyclerView.setAdapter(adaptorSaved);
        // The listener indexes linkList, the same list the adapter draws, so the link always
        // belongs to the tapped cell.
        adaptorSaved.setOnClickWallpaper(pos -> {
            //Show Preview
            Cons.IS_SAVED = false;
            Cons.POS = pos;
            Cons.SELECTED_WALLPAPER = new Wallpaper(linkList.get(pos));
            ((MainActivity) requireActivity()).showPreviewWallpaper();
        });
        return root;
    }
}
