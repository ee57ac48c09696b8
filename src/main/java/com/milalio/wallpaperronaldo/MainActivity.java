package com.milalio.wallpaperronaldo;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.milalio.wallpaperronaldo.ui.home.HomeFragment;
import com.milalio.wallpaperronaldo.ui.preview.PreviewFragment;
import com.milalio.wallpaperronaldo.ui.saved.DashboardFragment;
import com.mopub.mobileads.MoPubInterstitial;

public class MainActivity extends AppCompatActivity {

    private static final String MOPUB_INTERSTITIAL_ID = "wallpaper-interstitial";
    MoPubInterstitial mInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The interstitial is built once per activity. showInterMoPub only loads when no ad is
        // ready, so the first call on a fresh interstitial never shows one; a later call can.
        mInterstitial = new MoPubInterstitial(this, MOPUB_INTERSTITIAL_ID);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(item -> {
            // Any item other than saved, home included, shows a new HomeFragment. Each tap builds
            // a new fragment, so a grid does not keep its scroll across tab switches.
            showFragment(item.getItemId() == R.id.navigation_saved ? new DashboardFragment() : new HomeFragment());
            return true;
        });
        // After a recreation, the fragment manager restores the shown fragment itself. Replacing
        // it here would throw the user back to home.
        if (savedInstanceState == null)
            showFragment(new HomeFragment());
    }

    private void showFragment(Fragment fragment) {
        // Not added to the back stack, so back never undoes a tab switch. With an empty stack,
        // back leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
    }

    /**
     * Opens the preview over the current grid; back returns to that grid.
     */
    public void showPreviewWallpaper() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment, new PreviewFragment())
                .addToBackStack(null)
                .commit();
    }

    public void showInterMoPub() {
        if (mInterstitial.isReady())
            mInterstitial.show();
        else
            mInterstitial.load();
    }

    /**
     * The preview asks through this activity, so the answer is handed on to the fragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment of this manager gets every result, whatever the request code, so each
        // fragment must check the code itself. Child fragments are not reached.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Pops on the next loop, not at once: the preview deletes its file right after it calls this,
     * before the saved grid lists the folder again.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }
}
