/*
 * Data-binding class for a disease search row. The generated subclass implements setDisease, and
 * inflate creates the binding without a parent view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.result.SearchDiseaseResult;
import cn.yl.beijing.xijingid.R;

/**
 * Binding of view_search_disease_list_item: one disease of the search, its name bound to the
 * "disease" variable.
 */
public abstract class DiseaseItemBinding extends ViewDataBinding {
    public final TextView name;
    public SearchDiseaseResult.Disease mDisease;

    public DiseaseItemBinding(Object component, View root) {
        // 0 is the number of observable local fields this binding tracks.
        super(component, root, 0);
        this.name = root.findViewById(R.id.disease_name);
    }

    public abstract void setDisease(SearchDiseaseResult.Disease disease);

    public static DiseaseItemBinding inflate(LayoutInflater inflater) {
        // The parent is null and attachToRoot is false; the row gets its layout params when the
        // list adds it.
        return DataBindingUtil.inflate(inflater, R.layout.view_search_disease_list_item, null, false);
    }
}
