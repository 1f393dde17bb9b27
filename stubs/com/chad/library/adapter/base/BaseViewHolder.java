/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad), which Maven Central does not
 * serve. Only what the app names: a RecyclerView holder of one item view, used by the channel
 * drag (DragListener.onStartDrag, CategoryAdapter).
 */
package com.chad.library.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }
}
