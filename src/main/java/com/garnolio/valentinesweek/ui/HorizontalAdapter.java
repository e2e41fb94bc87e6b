/*
 * Feeds the frame strip's RecyclerView from a list of FrameModel. Each row is a single ImageView
 * that shows the frame's thumbnail, and the frame's name is used as its content description.
 */
package com.garnolio.valentinesweek.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnolio.valentinesweek.R;
import com.garnolio.valentinesweek.model.FrameModel;

import java.util.List;

/**
 * Shows the thumbnail of each frame in the horizontal frame strip
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.FrameViewHolder> {

    /**
     * Used as given, without copying. Changes to the list appear only after the adapter is
     * notified.
     */
    private List<FrameModel> frameModelList;
    private Context context;

    public HorizontalAdapter(List<FrameModel> frameModelList, Context context) {
        this.frameModelList = frameModelList;
        this.context = context;
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of frame_item_view must itself be an ImageView, or this cast throws.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.frame_item_view, parent, false);
        return new FrameViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        FrameModel frameModel = frameModelList.get(position);
        // Shows the thumbnail, not the full frame image; getImageId is not used here.
        holder.imageView.setImageResource(frameModel.getThumbId());
        // The name becomes what accessibility services read for the thumbnail.
        holder.imageView.setContentDescription(frameModel.getName());
    }

    @Override
    public int getItemCount() {
        return frameModelList.size();
    }

    static class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        FrameViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
