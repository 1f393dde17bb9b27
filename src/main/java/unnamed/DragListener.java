package unnamed;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Moves in the channel editor (BaseCategoryFragment, CategoryAdapter). Positions are adapter
 * positions; the "to" position is read after the item is taken out, as notifyItemMoved does.
 */
public interface DragListener {
    void onRecommendToMy(int fromPosition, int toPosition);

    void onMyToRecommend(int fromPosition, int toPosition);

    void onMyMove(int fromPosition, int toPosition);

    void onStartDrag(BaseViewHolder viewHolder);
}
