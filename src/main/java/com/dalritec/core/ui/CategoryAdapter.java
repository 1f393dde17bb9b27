package com.dalritec.core.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dalritec.core.R;

import java.util.List;

import unnamed.DragListener;

/**
 * Rows of the channel editor, in the order BaseCategoryFragment builds: the "my" title (type 1,
 * with the header text), my channels (3), the "recommended" title (2), recommended channels (4).
 * A tap moves a channel to the end of "my" or to the top of "recommended"; a long press on one of
 * my channels starts a drag. The moves themselves are made by the listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public final List<Category> categories;
    public String headerText = "";
    public DragListener dragListener;

    public CategoryAdapter(List<Category> categories) {
        this.categories = categories;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setOnCategoryDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public int getMyCategoryCount() {
        int count = 0;
        for (Category category : categories) {
            if (category.itemType == 3) count++;
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        return categories.get(position).itemType;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        boolean title = viewType == 1 || viewType == 2;
        View view = inflater.inflate(title ? R.layout.view_category_title : R.layout.view_category_item, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        if (!title) {
            view.setOnClickListener(v -> onItemClick(holder));
            view.setOnLongClickListener(v -> {
                if (holder.getItemViewType() != 3 || dragListener == null) return false;
                dragListener.onStartDrag(holder);
                return true;
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Category category = categories.get(position);
        TextView titleView = holder.itemView.findViewById(R.id.category_title);
        titleView.setText(category.title);
        TextView headerView = holder.itemView.findViewById(R.id.category_header_text);
        if (headerView != null) {
            boolean shown = category.itemType == 1 && headerText != null && headerText.length() > 0;
            headerView.setText(shown ? headerText : "");
            headerView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        // My channels and recommended ones look apart: a recommended one is offered with a "+".
        holder.itemView.setSelected(category.itemType == 3);
        if (category.itemType == 4) titleView.setText("+ " + category.title);
    }

    public final void onItemClick(BaseViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || dragListener == null) return;
        Category category = categories.get(position);
        // Both moves land right after my last channel: the end of "my", or the top of
        // "recommended" once the channel has left "my".
        int toPosition = getMyCategoryCount() + 1;
        if (category.itemType == 4) {
            category.setItemType(3);
            dragListener.onRecommendToMy(position, toPosition);
        } else if (category.itemType == 3) {
            category.setItemType(4);
            dragListener.onMyToRecommend(position, toPosition);
        } else {
            return;
        }
        notifyItemChanged(toPosition);
    }
}
