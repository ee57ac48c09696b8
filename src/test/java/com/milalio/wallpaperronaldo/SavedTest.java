/*
 * Checks the saved grid, which the bottom navigation opens. The "no wallpapers" text must show
 * only when nothing is saved. The grid must have one cell per file, in three columns, with
 * subfolders left out. Delete in a saved-mode preview must remove only the tapped file. Files are
 * seeded with saveFile before the grid opens.
 */
package com.milalio.wallpaperronaldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milalio.wallpaperronaldo.cons.Cons;
import com.milalio.wallpaperronaldo.ui.saved.DashboardFragment;

import org.junit.Test;

import java.io.File;

public class SavedTest extends AppHarness {

    RecyclerView openSavedGrid() {
        click(R.id.navigation_saved);
        return activity.findViewById(R.id.rv_saved);
    }

    @Test
    public void theNoWallpapersTextShowsOnlyWhenNothingIsSaved() {
        openSavedGrid();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_dashboard).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_saved)).getAdapter().getItemCount());
    }

    @Test
    public void theSavedGridListsTheSavedFilesInThreeColumns() throws Exception {
        saveFile("Wallpaper-0.jpg", 0xff2040c0);
        saveFile("Wallpaper-3.jpg", 0xff20c040);
        // a share's temp folder is no wallpaper
        new File(savedFolder, "temp").mkdirs();
        RecyclerView grid = openSavedGrid();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text_dashboard).getVisibility());
        // Two cells, not three: the temp subfolder is left out.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void deleteRemovesTheTappedFileInSavedMode() throws Exception {
        File[] files = {saveFile("Wallpaper-0.jpg", 0xffc02020), saveFile("Wallpaper-1.jpg", 0xff20c020),
                saveFile("Wallpaper-2.jpg", 0xff2020c0)};
        new File(savedFolder, "temp").mkdirs();
        openSavedGrid();
        // Cell 1 is taken to be the second entry of the folder's own listing once directories are
        // dropped. File.list has no fixed order, so the tapped file is looked up here rather than
        // assumed to be Wallpaper-1.jpg.
        String[] listed = savedFolder.list((dir, name) -> new File(dir, name).isFile());
        clickCell(R.id.rv_saved, 1);
        assertTrue(Cons.IS_SAVED);
        File tapped = new File(savedFolder, listed[1]);
        assertEquals(tapped.getPath(), Cons.SELECTED_WALLPAPER_SAVED);
        click(R.id.fab_container);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_delete).getVisibility());
        // Saved mode shows delete and hides save.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab_sub1).getVisibility());

        // Deleting returns to the saved grid, which must already list the folder without the
        // deleted file.
        click(R.id.fab_delete);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof DashboardFragment);
        assertFalse(tapped.exists());
        // Exactly the tapped file is gone, and the other two remain.
        for (File file : files)
            assertEquals(file.equals(tapped), !file.exists());
        // The grid lists the folder again, so it now holds the two files that remain.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_saved)).getAdapter().getItemCount());
    }
}
