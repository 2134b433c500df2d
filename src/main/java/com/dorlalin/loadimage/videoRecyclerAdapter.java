/*
 * The rows are built from video_item instead of picture_item. Each bound row gets the item's URI
 * from getUri, as for pictures.
 */
package com.dorlalin.loadimage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlalin.R;

import java.util.ArrayList;

/** One row per status video, playable through its media controller; lists as pictureRecyclerAdapter. */
public class videoRecyclerAdapter extends pictureRecyclerAdapter {
    public videoRecyclerAdapter(ArrayList<?> list, Activity activity) {
        super(list, activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.video_item, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoView videoView = (VideoView) holder.itemView;
        // A new MediaController is made on every bind, including when a holder is reused.
        videoView.setMediaController(new MediaController(activity));
        // setVideoURI only sets the source. Playback waits for the user, through the controller.
        videoView.setVideoURI(getUri(position));
    }
}
