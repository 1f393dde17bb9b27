/*
 * onCreateContentView asks the subclass for its view, and only afterwards does
 * onContentViewCreated read the arguments and attach the adapter. The list must therefore sit
 * inside that view under push_list, or no adapter is set. Rows and taps both read the same items
 * list by index.
 */
package cn.fenvatec.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalritec.core.ui.UIMaximumHeightView;

import java.util.ArrayList;

import cn.yl.beijing.xijingid.R;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * 弹出面板里的简单列表：内容是子类给的限高视图，其中的列表（id push_list）逐行显示参数
 * "Items" 的文字；点一行交给父页面（OnPushItemClickListener）。
 */
public abstract class SimplePushListFragment extends HostFragment<BaseFragmentPresenter> {

    /**
     * Starts empty, so the adapter and taps still work when no "Items" argument was given.
     */
    public ArrayList<String> items = new ArrayList<>();

    /**
     * The returned view must contain a RecyclerView with id push_list for any rows to appear.
     */
    public abstract UIMaximumHeightView createMaximumHeightView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createMaximumHeightView(inflater, container, savedInstanceState);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The list is replaced only when the argument exists; otherwise the empty default stays.
        if (args != null && args.getStringArrayList("Items") != null) {
            items = args.getStringArrayList("Items");
        }
        // Looked up after the content view exists, which is why this runs in onContentViewCreated.
        RecyclerView list = findView(R.id.push_list);
        if (list != null) {
            list.setLayoutManager(new LinearLayoutManager(view.getContext()));
            list.setAdapter(new ItemAdapter());
        }
    }

    public final void onItemClick(int position) {
        // With no parent implementing the listener, the tap is ignored. The item text is taken
        // from items at the index passed in.
        if (getParentFragment() instanceof OnPushItemClickListener) {
            ((OnPushItemClickListener) getParentFragment()).onPushItemClick(position, items.get(position));
        }
    }

    public interface OnPushItemClickListener {
        void onPushItemClick(int position, String item);
    }

    public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_push_list, parent, false);
            // onBindViewHolder casts the row's root to TextView, so item_simple_push_list must
            // have a TextView as its root.
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at tap time rather than at bind time, so a row
                    // that has moved since binding reports where it is now.
                    onItemClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
