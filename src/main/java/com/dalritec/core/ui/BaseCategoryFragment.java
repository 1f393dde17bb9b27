/*
 * Shows a two-section channel editor in a three-column grid: a "my" title row, the user's
 * channels, a "recommend" title row, then the recommended channels. All of these rows sit in one
 * categories list, which the adapter reads directly. setupList builds that list, tags the channels
 * with types 3 and 4, and wires the adapter, span lookup and drag helper onto the RecyclerView
 * that onViewCreated looks up. Drags reported through dragCallback reorder categories via
 * moveCategory and are passed on to dragListener with positions counted within each section.
 */
package com.dalritec.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dalritec.core.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DragCallback;
import unnamed.DragHelper;
import unnamed.DragListener;
import unnamed.FragmentConfig;
import unnamed.HostFragment;

/**
 * 自定义频道Fragment基类
 */
public abstract class BaseCategoryFragment<Config extends FragmentConfig> extends HostFragment<Config> {
    /* 我的 频道标题 */
    public String myTitle = "我的";
    /* 自定义频道介绍性文字 */
    public String headerText = "";
    /* 推荐 频道标题 */
    public String recommendTitle = "推荐";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain R.id.recyclerView, which onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    /**
     * 获取自定义的频道列表
     * @return 自定义的频道列表
     */
    public ArrayList<Category> getCustomCategories() {
        ArrayList<Category> clist = new ArrayList<>();
        // Relies on setupList having tagged the user's list with type 3, so the title rows (types
        // 1 and 2) and recommended rows (type 4) are skipped.
        for (Category category : this.categories) {
            if (category.itemType == 3) {
                clist.add(category);
            }
        }
        return clist;
    }

    /**
     * 移动频道列表数据时调用的方法
     * @param fromPos 原位置
     * @param toPos 新位置
     */
    public final void moveCategory(int fromPos, int toPos) {
        // Adapter positions equal indexes into categories, so the same numbers serve the list and
        // notifyItemMoved. Example: moving 2 to 5 removes index 2, which shifts 3 to 5 down by
        // one, then inserts the item at 5.
        Category category = this.categories.get(fromPos);
        this.categories.remove(fromPos);
        this.categories.add(toPos, category);
        this.adapter.notifyItemMoved(fromPos, toPos);
    }

    /**
     * 初始化频道数据
     * @param mylist  用户自定义的频道列表
     * @param recommendlist 推荐的频道列表
     */
    public final void setupList(List<Category> mylist, List<Category> recommendlist) {
        // Appends without clearing; setCategories clears first, while calling this directly again
        // appends a second copy of every row. It must run after onViewCreated has set
        // recyclerView.
        this.categories.add(new Category(1, myTitle, ""));
        // Tags the caller's own Category objects, so the passed lists are changed too.
        setItemTypes(mylist, 3);
        setItemTypes(recommendlist, 4);
        this.categories.addAll(mylist);
        this.categories.add(new Category(2, recommendTitle, ""));
        this.categories.addAll(recommendlist);
        // The adapter holds this same categories list, so later moveCategory calls change what it
        // shows.
        this.adapter = new CategoryAdapter(this.categories);
        this.adapter.setHeaderText(headerText);
        GridLayoutManager glManager = new GridLayoutManager(getActivity(), 3);
        this.recyclerView.setLayoutManager(glManager);
        this.recyclerView.setAdapter(this.adapter);
        glManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = adapter.getItemViewType(position);
                // Channel rows (types 3 and 4) fill one of the three columns; every other type,
                // such as the title rows, spans all three.
                if (itemViewType == 3 || itemViewType == 4) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        // The drag helper is built only once and reused by later setCategories calls, but it is
        // attached again each time.
        if (this.dragHelper == null) {
            DragCallback callback = new DragCallback(dragCallback);
            this.dragHelper = new DragHelper(callback);
        }
        this.adapter.setOnCategoryDragListener(dragCallback);
        this.dragHelper.attachToRecyclerView(this.recyclerView);
    }

    /**
     * 设置频道列表类型
     * @param list 频道列表
     * @param itemType 类型
     */
    public final void setItemTypes(List<Category> list, int itemType) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).setItemType(itemType);
        }
    }

    public DragListener dragCallback = new DragListener() {
        @Override
        public void onRecommendToMy(int fromPosition, int toPosition) {
            moveCategory(fromPosition, toPosition);
            // Turns list positions into section indexes by subtracting the my title row and
            // getMyCategoryCount(). Example: with rows 0 (title), 1 and 2 (my), 3 (title) and 4
            // (recommended), and a count of 3 after the move, dragging 4 to 3 reports 4-1-3=0 and
            // 3-1=2.
            if (dragListener != null) dragListener.onRecommendToMy(
                    fromPosition - 1 - adapter.getMyCategoryCount(), toPosition - 1);
        }

        @Override
        public void onMyToRecommend(int fromPosition, int toPosition) {
            moveCategory(fromPosition, toPosition);
            // The source drops only the my title row; the destination drops both title rows and
            // the my-section count.
            if (dragListener != null) dragListener.onMyToRecommend(fromPosition - 1,
                    toPosition - 2 - adapter.getMyCategoryCount());
        }

        @Override
        public void onMyMove(int fromPosition, int toPosition) {
            // A drop onto position 1 is ignored: nothing moves and dragListener is not told.
            if (toPosition == 1) return;
            moveCategory(fromPosition, toPosition);
            if (dragListener != null) dragListener.onMyMove(fromPosition - 1, toPosition - 1);
        }

        @Override
        public void onStartDrag(BaseViewHolder viewHolder) {
            dragHelper.startDrag(viewHolder);
        }
    };

    /**
     * The title and header setters only take effect the next time setupList or setCategories
     * builds the rows.
     */
    public void setMyTitle(String myTitle) {
        this.myTitle = myTitle;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }

    /**
     * 设置频道数据代码
     * @param mycategories 用户自定义的频道列表数据
     * @param recommendcategories 推荐的频道列表数据
     */
    public void setCategories(List<Category> mycategories, List<Category> recommendcategories) {
        // Clears the shared list so setupList starts from empty.
        this.categories.clear();
        setupList(mycategories, recommendcategories);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    public void setOnCategoryDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    /**
     * Row order: my title (type 1), my channels (type 3), recommend title (type 2), recommended
     * channels (type 4).
     */
    public List<Category> categories = new ArrayList<>();
    public RecyclerView recyclerView;
    public CategoryAdapter adapter;
    public DragHelper dragHelper;

    /**
     * Optional; every forwarding call in dragCallback checks it for null.
     */
    public DragListener dragListener;
}
