package com.milalio.wallpaperronaldo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.milalio.wallpaperronaldo.cons.Cons;
import com.milalio.wallpaperronaldo.iface.ShareCallBack;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ImageSaver {

    /**
     * Replaced on every saveTemp call; the Glide target calls it once the bitmap is ready.
     */
    ShareCallBack shareCallback;

    /**
     * Writes the bitmap as a JPEG at quality 90 into the saved folder, named by pos, so saving the
     * same pos again replaces the earlier file. Returns false when the file could not be written.
     */
    public boolean SaveImage(Bitmap finalBitmap, int pos) {

        String root = Environment.getExternalStorageDirectory()
                .toString();
        File myDir = new File(root + Cons.IMAGE_LOC +  Cons.IMAGE_LOC_NAME);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // For pos 5 the name is Wallpaper-5.jpg.
        String fname = "Wallpaper-" + pos + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void saveTemp(Context context, Uri imageUri) {

        // One-element array so the anonymous Glide target can hand the bitmap to the callback,
        // since captured locals must be effectively final.
        final Bitmap[] finalBitmap = new Bitmap[1];

        // Set before loading: Glide may deliver a cached bitmap synchronously
        shareCallback = new ShareCallBack() {
            @Override
            public void onReady(boolean ready) {
                String root = Environment.getExternalStorageDirectory()
                        .toString();
                // The temp folder sits inside the saved folder; the listings of the saved folder
                // take files only, so they skip it.
                File myDir = new File(root + Cons.IMAGE_LOC +  Cons.IMAGE_LOC_NAME + "/temp/");
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                // One fixed name, so each saveTemp call replaces the previous temp file.
                String fname = "temp.jpg";
                File file = new File(myDir, fname);
                if (file.exists())
                    file.delete();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    finalBitmap[0].compress(Bitmap.CompressFormat.JPEG, 90, out);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Glide.with(context)
                .asBitmap()
                .load(imageUri)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Stored before onReady runs, because the callback compresses
                        // finalBitmap[0].
                        finalBitmap[0] = resource;
                        shareCallback.onReady(true);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

    }

    public void deleteImg(int pos) {
        // pos indexes this new listing, not the fragment's list, so the two agree only while the
        // folder's contents and listing order stay the same; a pos outside the list makes
        // ArrayList.get throw IndexOutOfBoundsException.
        ArrayList<String> imageList = loadImageFromFolder();
        String path = imageList.get(pos);
        File file = new File(path);
        file.delete();
    }

    /**
     * Builds the same listing as the saved grid screen, so deleteImg sees paths in the same form.
     */
    private ArrayList<String> loadImageFromFolder() {
        ArrayList<String> imagePaths = new ArrayList<>();
        ArrayList<String> inFiles = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory(), Cons.IMAGE_LOC +  Cons.IMAGE_LOC_NAME);
        if (file.exists()) {
            String[] files = file.list((dir, name) -> new File(dir, name).isFile());
            if (files != null) {
                Collections.addAll(inFiles, files);
            }
        }
        for (String img : inFiles) {
            imagePaths.add(file.getPath()+"/"+img);
        }
        return imagePaths;
    }


}
