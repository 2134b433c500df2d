/*
 * The adapter reads rows from the list by position and turns each item into a URI through getUri.
 * The video subclass reuses getItemCount and getUri and changes only the row view.
 */
package com.dorlalin.loadimage;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlalin.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One row per status picture, showing the image. The list holds myDetails (Android 11 and later)
 * or File (older versions); a null list shows no rows.
 */
public class pictureRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final ArrayList<?> list;
    final Activity activity;

    public pictureRecyclerAdapter(ArrayList<?> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass. The picture_item root must
        // be an ImageView for the cast in onBindViewHolder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.picture_item, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageURI(getUri(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    Uri getUri(int position) {
        Object item = list.get(position);
        // Any item that is not a myDetails is cast to File.
        return item instanceof myDetails ? ((myDetails) item).getUri() : Uri.fromFile((File) item);
    }
}
