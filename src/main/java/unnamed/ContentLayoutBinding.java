/*
 * Abstract data-binding class that exposes a layout's root LinearLayout, checkbox and title text
 * as final fields. A concrete subclass passes these views in at construction, along with the
 * binding component, root view and local field count that go on to ViewDataBinding.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ContentLayoutBinding extends ViewDataBinding {

    public final LinearLayout rootLayout;
    public final CheckBox checkBox;
    public final TextView titleText;

    public ContentLayoutBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout rootLayout, CheckBox checkBox, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.checkBox = checkBox;
        this.titleText = titleText;
    }
}
