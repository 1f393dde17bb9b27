/*
 * Concrete login binding whose rebinding, invalidation and pending-binding checks all go to the
 * agreement row's binding. It accepts no variables and no observable-field changes.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import cn.yl.beijing.xijingid.R;

/**
 * activity_login has no binding expressions; the included agreement row gets its own binding.
 */
public class ActivityLoginBindingImpl extends ActivityLoginBinding {
    public ActivityLoginBindingImpl(DataBindingComponent component, View root) {
        // The row is bound before super runs because the superclass stores it in a final field.
        super(component, root, (ContentLayoutBinding) bind(component, root.findViewById(R.id.agreement_layout), R.layout.layout_agrment));
        // Clearing the layout tag, then calling setRootTag, marks the root as bound by this
        // object.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        executeBindingsOn(agreementLayout);
    }

    @Override
    public void invalidateAll() {
        agreementLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return agreementLayout.hasPendingBindings();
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
