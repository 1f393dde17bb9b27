package cn.fenvatec.app.develop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

import java.util.Locale;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.LogFiles;

/**
 * Developer page: every log file of the app, newest first; a tap opens its text.
 */
public class DevLogListFragment extends HostFragment<BaseFragmentPresenter> {

    public LinearLayout listView;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        listView = new LinearLayout(inflater.getContext());
        listView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listView);
        return scrollView;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.dev_log_list_title);
        setToolbarBackEnabled(true);
        // The rows are rebuilt inside listView.post so the view changes run on the main thread,
        // whichever thread the callback comes from. removeAllViews runs first, so a repeated
        // callback replaces the rows instead of appending to them.
        LogFiles.getLogFileItems(items -> listView.post(() -> {
            listView.removeAllViews();
            if (items.isEmpty()) {
                addRow(getResString(R.string.dev_log_empty), null);
            }
            for (LogFiles.Item item : items) {
                addRow(item.name, String.format(Locale.CHINESE, "file://%s", item.path));
            }
        }));
    }

    public final void addRow(final String name, final String url) {
        TextView row = (TextView) LayoutInflater.from(listView.getContext())
                .inflate(R.layout.view_log_file_item, listView, false);
        row.setText(name);
        // A null address leaves the row without a listener, which is how the empty-list row is
        // made.
        if (url != null) {
            row.setOnClickListener(v -> DevLogDetailFragment.open(this, name, url));
        }
        listView.addView(row);
    }
}
