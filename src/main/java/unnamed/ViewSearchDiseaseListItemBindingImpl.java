/*
 * Binds one search-result disease to its item view: setting the disease or invalidating raises a
 * dirty flag and asks for a rebind, and the next executeBindings clears the flag and writes the
 * disease's name into the name view, or null when no disease is set. Only variable id 1 is
 * accepted, and no observable field changes are watched.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import cn.fenvatec.app.result.SearchDiseaseResult;

/**
 * Shows the bound disease's name; binding id 1 is the "disease" variable.
 */
public class ViewSearchDiseaseListItemBindingImpl extends DiseaseItemBinding {
    public boolean dirty;

    public ViewSearchDiseaseListItemBindingImpl(DataBindingComponent component, View root) {
        super(component, root);
        root.setTag(null);
        setRootTag(root);
        // Marks the binding dirty from the start, so the first pass writes the name text even
        // before any disease is set.
        invalidateAll();
    }

    @Override
    public void setDisease(SearchDiseaseResult.Disease disease) {
        mDisease = disease;
        dirty = true;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        if (dirty) {
            dirty = false;
            name.setText(mDisease == null ? null : mDisease.getName());
        }
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            setDisease((SearchDiseaseResult.Disease) variable);
            return true;
        }
        return false;
    }
}
