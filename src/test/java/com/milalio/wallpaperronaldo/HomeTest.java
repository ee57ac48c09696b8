/*
 * Checks the home grid and the preview it opens. The grid must have one cell per entry of the
 * wallpapers array, and the first cell must show its image. A tap must fill Cons and show the
 * right image, back must return to the grid, and the preview's floating menu must toggle its
 * sub-buttons and start closed each time. Cell N shows the served file wallpaper-(N+1).jpg, so
 * colours are compared with stubColour(N + 1).
 */
package com.milalio.wallpaperronaldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.milalio.wallpaperronaldo.cons.Cons;
import com.milalio.wallpaperronaldo.ui.home.HomeFragment;
import com.milalio.wallpaperronaldo.ui.preview.PreviewFragment;

import org.junit.Test;

public class HomeTest extends AppHarness {

    /**
     * The fragment now in the container, which navigation, replace and back-stack pops change.
     */
    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Test
    public void startShowsTheHomeGridWithOneLoadedCellPerLink() throws InterruptedException {
        String[] links = activity.getResources().getStringArray(R.array.wallpapers);
        RecyclerView grid = activity.findViewById(R.id.rv_home);
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(links.length, grid.getAdapter().getItemCount());
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.navigation_saved));

        // The cell's root view is the ImageView itself.
        ImageView cell = (ImageView) grid.findViewHolderForAdapterPosition(0).itemView;
        // Glide fetches from the local server off the main thread, so the drawable only appears
        // after polling.
        waitFor(() -> cell.getDrawable() != null);
        assertColour(stubColour(1), ((BitmapDrawable) cell.getDrawable()).getBitmap());
    }

    @Test
    public void aCellOpensItsRemotePreviewAndBackReturnsToTheGrid() throws InterruptedException {
        clickCell(R.id.rv_home, 2);
        assertTrue(shown() instanceof PreviewFragment);
        assertFalse(Cons.IS_SAVED);
        assertEquals(2, Cons.POS);
        assertEquals(activity.getResources().getStringArray(R.array.wallpapers)[2], Cons.SELECTED_WALLPAPER.getLink());
        ImageView image = activity.findViewById(R.id.iv_peview);
        waitFor(() -> image.getDrawable() != null);
        assertColour(stubColour(3), ((BitmapDrawable) image.getDrawable()).getBitmap());

        // Back pops the entry that showPreviewWallpaper pushed, so the same grid returns.
        click(R.id.ib_back);
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void theMenuOpensAndClosesAndANewPreviewStartsClosed() {
        clickCell(R.id.rv_home, 0);
        click(R.id.fab_container);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_sub1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_sub2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_sub3).getVisibility());
        // A pick from the home grid keeps the delete button hidden; SavedTest shows that it
        // appears for a saved file.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab_delete).getVisibility());
        click(R.id.fab_container);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab_sub1).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab_sub2).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab_sub3).getVisibility());

        // left with the menu open
        click(R.id.fab_container);
        // Leaves the preview with its menu still open.
        click(R.id.ib_back);
        clickCell(R.id.rv_home, 1);
        // One click must open the menu of the new preview. If the open state carried over, this
        // click would close it instead.
        click(R.id.fab_container);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_sub2).getVisibility());
    }
}
