/*
 * Shows a list of image strings as grid cells. onCreateViewHolder inflates item_wallpaper,
 * onBindViewHolder has Glide load the string at that position, and a tap reports the holder's
 * position to the listener given to setOnClickWallpaper. The adapter keeps the caller's list
 * object itself, not a copy, so both grids index the same list that the adapter draws.
 */
package com.milalio.wallpaperronaldo.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.milalio.wallpaperronaldo.R;
import com.milalio.wallpaperronaldo.iface.OnClickWallpaper;

import java.util.ArrayList;

/**
 * A grid cell per image path or link, loaded with Glide; a tap hands its position to the listener.
 */
public class AdaptorSaved extends RecyclerView.Adapter<AdaptorSaved.ViewHolder> {

    Context context;
    ArrayList<String> imageList;
    OnClickWallpaper onClickWallpaper;

    public AdaptorSaved(Context context, ArrayList<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    public void setOnClickWallpaper(OnClickWallpaper onClickWallpaper) {
        this.onClickWallpaper = onClickWallpaper;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each cell itself; the parent is
        // passed only so the layout's params apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(context).load(imageList.get(position)).into(holder.imageView);
        // The listener is read only when a tap fires, so it must be set before the first tap.
        // getAdapterPosition is taken at tap time, so a reused holder reports the position it
        // shows now rather than the one it was first bound to.
        holder.imageView.setOnClickListener(v -> onClickWallpaper.onClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_wallpaper);
        }
    }
}
