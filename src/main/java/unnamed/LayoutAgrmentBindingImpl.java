/*
 * Binds the agreement row layout, a root LinearLayout holding a check box and a text, to the views
 * ContentLayoutBinding keeps. It declares no variables and watches no fields, so every binding
 * hook here is a no-op.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

import cn.yl.beijing.xijingid.R;

/**
 * layout_agrment (the agreement row: check box and text) binds through ContentLayoutBinding.
 */
public class LayoutAgrmentBindingImpl extends ContentLayoutBinding {
    public LayoutAgrmentBindingImpl(DataBindingComponent component, View root) {
        // The root must be a LinearLayout, or this cast throws ClassCastException.
        super(component, root, 0, (LinearLayout) root, root.findViewById(R.id.agreement_check_box),
                root.findViewById(R.id.agreement_text));
        root.setTag(null);
        // The tag is cleared first so that setRootTag can mark the root as this binding's own.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // requestRebind schedules executeBindings, which does nothing here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
