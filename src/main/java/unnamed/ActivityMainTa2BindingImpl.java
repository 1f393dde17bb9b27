/*
 * Binding for activity_main_ta2 with no variables, observable fields or child bindings, so
 * executeBindings does nothing and hasPendingBindings always reports false.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * activity_main_ta2 has no binding expressions.
 */
public class ActivityMainTa2BindingImpl extends MainActivityBinding {
    public ActivityMainTa2BindingImpl(DataBindingComponent component, View root) {
        super(component, root);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Still schedules a rebind, although there is nothing to execute.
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
