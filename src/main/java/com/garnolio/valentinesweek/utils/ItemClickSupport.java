/*
 * Adds click handling to a RecyclerView's rows without the adapter's help. It listens for rows
 * being attached and gives each attached row one shared click listener. That listener looks up the
 * row's adapter position and passes it to the listener set through setOnItemClickListener.
 */
package com.garnolio.valentinesweek.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports taps on the items of a RecyclerView with the tapped item's position
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    /**
     * One listener instance is shared by all rows; the position is looked up at click time rather
     * than stored per row.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before a listener is set are ignored.
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                // The position can be RecyclerView.NO_POSITION while adapter changes are pending;
                // it is passed on as is.
                mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Each time a row is attached it gets the click listener, so both new and recycled rows
        // are covered. This replaces any click listener the adapter set on the row view.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Each call registers another attach listener on the same RecyclerView.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }
}
