/*
 * Shows one wallpaper full-screen and offers a floating menu to save, share, set as wallpaper or
 * delete it. The image source is chosen by the static IS_SAVED flag: a stored file path in
 * SELECTED_WALLPAPER_SAVED, or the link of SELECTED_WALLPAPER. All selection state comes from
 * static fields in Cons that are set before this screen opens; the fragment writes back only
 * CLICK_COUNT and IS_DELETE. Save and share both go through checkPermission, which acts at once
 * when storage permission is held and otherwise requests it; onRequestPermissionsResult repeats
 * the same choice when a storage result reaches it. Setting a wallpaper decodes a Bitmap first,
 * then on Android 7 and later opens a popup to pick home, lock or both screens, and on older
 * versions sets it directly.
 */
package com.milalio.wallpaperronaldo.ui.preview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionInflater;

import com.milalio.wallpaperronaldo.MainActivity;
import com.milalio.wallpaperronaldo.R;
import com.milalio.wallpaperronaldo.util.ImageSaver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;

import static com.milalio.wallpaperronaldo.cons.Cons.CLICK_COUNT;
import static com.milalio.wallpaperronaldo.cons.Cons.IMAGE_LOC;
import static com.milalio.wallpaperronaldo.cons.Cons.IMAGE_LOC_NAME;
import static com.milalio.wallpaperronaldo.cons.Cons.IS_DELETE;
import static com.milalio.wallpaperronaldo.cons.Cons.IS_SAVED;
import static com.milalio.wallpaperronaldo.cons.Cons.POS;
import static com.milalio.wallpaperronaldo.cons.Cons.POS_SAVED;
import static com.milalio.wallpaperronaldo.cons.Cons.SELECTED_WALLPAPER;
import static com.milalio.wallpaperronaldo.cons.Cons.SELECTED_WALLPAPER_SAVED;

public class PreviewFragment extends Fragment {
    ImageView imageView;
    /**
     * Shared by the save and delete actions; shareImage makes its own local instance instead.
     */
    ImageSaver imageSaver = new ImageSaver();
    FloatingActionButton fab_container, fab_save, fab_setWallpaper, fab_share, fab_delete;
    MaterialButton ib_back;
    /**
     * Request code sent with the storage request and matched in onRequestPermissionsResult to
     * recognise its answer.
     */
    private final int STORAGE_PERMISSION_CODE = 103;
    boolean button_clickedSave, button_clickedShare;
    /**
     * A single slot reused by every animation: loadAnimation overwrites it, so each load must be
     * applied to its view before the next load replaces it.
     */
    Animation animation;
    /**
     * Anchor view for every Snackbar shown by showSnackbar.
     */
    View context_view;

    @SuppressLint("UseRequireInsteadOfGet")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_preview, container, false);

        // Fade used when this fragment leaves the screen.
        setExitTransition(TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade));

        imageView = view.findViewById(R.id.iv_peview);
        fab_container = view.findViewById(R.id.fab_container);
        fab_save = view.findViewById(R.id.fab_sub1);
        fab_setWallpaper = view.findViewById(R.id.fab_sub2);
        fab_share = view.findViewById(R.id.fab_sub3);
        fab_delete = view.findViewById(R.id.fab_delete);
        ib_back = view.findViewById(R.id.ib_back);
        context_view = view.findViewById(R.id.container);

        // A saved wallpaper loads from its stored path and any other from its link; the same
        // IS_SAVED choice is repeated for set-wallpaper and share.
        if (IS_SAVED)
            Glide.with(requireActivity()).load(SELECTED_WALLPAPER_SAVED).into(imageView);
        else
            Glide.with(requireActivity()).load(SELECTED_WALLPAPER.getLink()).into(imageView);

        // The back button delegates to the activity's normal back handling, so leaving works the
        // same as the system back key.
        ib_back.setOnClickListener(v -> requireActivity().onBackPressed());

        // Because the counter is static, a value left by an earlier preview would otherwise make
        // the first tap here close a menu that is not open.
        CLICK_COUNT = 0;

        fab_container.setOnClickListener(v -> {
            loadAnimation(R.anim.rotation);
            v.startAnimation(animation);
            // CLICK_COUNT is a static counter, reset for each new preview below. The first tap
            // makes it 1 and opens the menu. The next tap makes it 2, closes the menu and resets
            // it to 0.
            CLICK_COUNT++;

            // Opening shows exactly one of save or delete: a saved wallpaper can be deleted but
            // not saved again, and any other wallpaper can be saved but not deleted.
            if (CLICK_COUNT == 1) {
                if (IS_SAVED) {
                    fab_save.setVisibility(View.INVISIBLE);
                    fab_delete.setVisibility(View.VISIBLE);

                    loadAnimation(R.anim.slide);
                    // setAnimation attaches the animation to the button, and it plays once the
                    // now-visible button is drawn.
                    fab_delete.setAnimation(animation);
                } else {
                    fab_delete.setVisibility(View.INVISIBLE);
                    fab_save.setVisibility(View.VISIBLE);

                    loadAnimation(R.anim.slide);
                    fab_save.setAnimation(animation);
                }

                fab_setWallpaper.setVisibility(View.VISIBLE);

                loadAnimation(R.anim.slide_up);
                fab_setWallpaper.setAnimation(animation);

                fab_share.setVisibility(View.VISIBLE);

                loadAnimation(R.anim.btn_silde_out);
                fab_share.setAnimation(animation);



            } else {
                // Replaces the opening rotation that was started at the top of this listener on
                // the same button with the closing one.
                loadAnimation(R.anim.rotation_dismiss);
                v.startAnimation(animation);

                if (IS_SAVED) {
                    fab_delete.setVisibility(View.INVISIBLE);

                    loadAnimation(R.anim.slide_out);
                    fab_delete.setAnimation(animation);
                } else {
                    fab_save.setVisibility(View.INVISIBLE);

                    loadAnimation(R.anim.slide_out);
                    fab_save.setAnimation(animation);
                }

                fab_setWallpaper.setVisibility(View.INVISIBLE);

                loadAnimation(R.anim.slide_down);
                fab_setWallpaper.setAnimation(animation);

                fab_share.setVisibility(View.INVISIBLE);

                loadAnimation(R.anim.btn_slide_in);
                fab_share.setAnimation(animation);

                CLICK_COUNT = 0;
            }
        });

        fab_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) requireActivity()).showInterMoPub();
                loadAnimation(R.anim.rotation);
                view.startAnimation(animation);
                // These two flags record which action started the permission check.
                // checkPermission and onRequestPermissionsResult save only when button_clickedSave
                // is true and button_clickedShare is false; every other combination shares.
                button_clickedSave = true;
                button_clickedShare = false;
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
            }
        });

        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAnimation(R.anim.rotation);
                view.startAnimation(animation);
                button_clickedSave = false;
                button_clickedShare = true;
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
            }
        });

        fab_setWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) requireActivity()).showInterMoPub();
                loadAnimation(R.anim.rotation);
                v.startAnimation(animation);
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(requireActivity());
                if (IS_SAVED) {
                    // asBitmap makes Glide hand over a decoded Bitmap in onResourceReady after
                    // loading ends, so the wallpaper is set only later, not during this click; v
                    // is kept to anchor the popup.
                    Glide.with(requireActivity()).asBitmap().load(SELECTED_WALLPAPER_SAVED).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            try {
                                // Choosing home or lock screen needs the flagged setBitmap from
                                // API 24; below that the one-argument setBitmap sets the system
                                // wallpaper only.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {    // N = Nougat -> Android 7
                                    show_popup(resource, v);
                                } else {
                                    wallpaperManager.setBitmap(resource);
                                    showSnackbar("Successfully Setting the Wallpaper");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
                } else {
                    // Same flow as the saved branch, but the bitmap comes from the remote link.
                    Glide.with(requireActivity()).asBitmap().load(SELECTED_WALLPAPER.getLink()).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {    // N = Nougat -> Android 7
                                    show_popup(resource, v);
                                } else {
                                    wallpaperManager.setBitmap(resource);
                                    showSnackbar("Successfully Setting the Wallpaper");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
                }
            }
        });

        fab_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAnimation(R.anim.rotation);
                v.startAnimation(animation);
                // Static flag set for the screen returned to; this fragment never reads it.
                IS_DELETE = true;
                requireActivity().onBackPressed();
                // Deletes by the POS_SAVED index, not by the displayed path.
                imageSaver.deleteImg(POS_SAVED);
                showSnackbar("Successfully Delete the Wallpaper");
            }
        });
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void show_popup(Bitmap resource, View v) {
        // The inflater comes from the system service rather than from onCreateView, because the
        // popup is built later from a Glide callback.
        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because a PopupWindow supplies its own window.
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_choose_set, null);
        // Fills the screen, and the focusable argument true lets the popup take focus, so the back
        // key dismisses it.
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Centered in the window that v belongs to; v only identifies that window.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(requireActivity());

        MaterialButton set_home = popupView.findViewById(R.id.set_home);
        MaterialButton set_lock = popupView.findViewById(R.id.set_lock);
        MaterialButton set_home_lock = popupView.findViewById(R.id.set_home_lock);


        set_home.setOnClickListener(new View.OnClickListener() {
            // Safe to call this API 24 method only because show_popup is reached just when SDK_INT
            // is at least N.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                try {
                    popupWindow.dismiss();
                    // A null crop hint uses the whole bitmap, false turns off backup, and
                    // FLAG_SYSTEM targets the home screen only.
                    wallpaperManager.setBitmap(resource, null, false, WallpaperManager.FLAG_SYSTEM);

                    showSnackbar("Successfully Setting the Wallpaper");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        set_lock.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                try {
                    popupWindow.dismiss();
                    // FLAG_LOCK targets the lock screen only, leaving the home wallpaper as it is.
                    wallpaperManager.setBitmap(resource, null, false, WallpaperManager.FLAG_LOCK);
                    showSnackbar("Successfully Setting the Wallpaper");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        set_home_lock.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                try {
                    // OR-ing both flags sets home and lock in one call; here the popup is
                    // dismissed only after the call returns, so it stays open if setBitmap throws.
                    wallpaperManager.setBitmap(resource, null, false, WallpaperManager.FLAG_LOCK | WallpaperManager.FLAG_SYSTEM);
                    popupWindow.dismiss();
                    showSnackbar("Successfully Setting the Wallpaper");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Child buttons take their own touches, so this listener sees touches on the popup
        // background; returning false leaves the event unconsumed.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
    }

    /**
     * With permission held the action runs at once; otherwise only the request is made and nothing
     * is saved or shared in this call.
     */
    private void checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(requireActivity(), permission) == PackageManager.PERMISSION_GRANTED)
            if (button_clickedSave && !button_clickedShare)
                saveImage();
            else {
                // Saved wallpapers are shared from their file path and others from their link,
                // which shareImage turns into a URI the same way.
                if (IS_SAVED)
                    shareImage(SELECTED_WALLPAPER_SAVED);
                else
                    shareImage(SELECTED_WALLPAPER.getLink());
            }
        else
            ActivityCompat.requestPermissions(requireActivity(), new String[]{permission}, requestCode);

    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A result with another request code, or with no entries, falls through every check below
        // and does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // a cancelled request delivers empty arrays
        if (requestCode == STORAGE_PERMISSION_CODE && permissions.length > 0 && grantResults.length > 0)
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(requireActivity(), new String[]{permissions[0]}, requestCode);
                else {
                    // Same save-or-share choice as checkPermission, using the flags set by the
                    // button that started the request.
                    if (button_clickedSave && !button_clickedShare)
                        saveImage();
                    else {
                        if (IS_SAVED)
                            shareImage(SELECTED_WALLPAPER_SAVED);
                        else
                            shareImage(SELECTED_WALLPAPER.getLink());
                    }
                }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    void saveImage() {
        // The bitmap is stored under the POS index once Glide delivers it; success is shown only
        // once it is written.
        Glide.with(this).asBitmap().load(SELECTED_WALLPAPER.getLink()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // SaveImage returns whether the write worked; on false no message is shown.
                if (imageSaver.SaveImage(resource, POS))
                    showSnackbar("Successfully Save the Wallpaper");
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    void shareImage(String uri) {
        // This local instance shadows the field of the same name for the rest of the method.
        ImageSaver imageSaver = new ImageSaver();
        Intent share = new Intent(Intent.ACTION_SEND);
        // A saved item is a plain file path, so it needs a file URI, while a remote link string
        // already parses as a URI unchanged.
        Uri imgShare = IS_SAVED ? Uri.fromFile(new File(uri)) : Uri.parse(uri);
        imageSaver.saveTemp(requireActivity(), imgShare);

        // The attachment is the fixed temp.jpg path under external storage, not the source URI,
        // handed on as a content URI. saveTemp is called with that URI just before.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), "com.milalio.wallpaperronaldo.fileprovider", new File(Environment.getExternalStorageDirectory().toString() + IMAGE_LOC + IMAGE_LOC_NAME + "/temp" + "/temp.jpg")));
        // A wildcard image type lets any app that accepts images appear in the chooser.
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, "Check out this awesome wallpaper!!! " + "\n\nLINK: " + "https://play.google.com/store/apps/developer?id=example_dev");

        // Without this grant the receiving app could not open the FileProvider content URI given
        // as the stream.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser asks the user which app to send to each time instead of reusing a default.
        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Returns nothing; callers read the shared animation field right after this call.
     */
    void loadAnimation(int anim) {
        animation = AnimationUtils.loadAnimation(requireActivity(), anim);
    }

    /**
     * Requires the fragment's view to be created, since context_view is only assigned in
     * onCreateView.
     */
    public void showSnackbar(String msg) {
        Snackbar.make(context_view, msg, Snackbar.LENGTH_SHORT).show();
    }
}
