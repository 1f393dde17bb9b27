/*
 * Checks generated data-binding pieces directly. The disease search row is inflated through
 * DataBindingUtil and given a Disease built from JSON with Gson, as a search result would carry
 * it. DataBinderMapperImpl is asked for binders with views whose tags don't fit the requested
 * layout.
 */
package cn.yl.beijing.xijingid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.gson.Gson;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.result.SearchDiseaseResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.DiseaseItemBinding;

/**
 * Data binding: what the login, main and disease search pages don't reach — the mapper's
 * refusals, and the disease row bound through its "disease" variable.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBindingTest extends AppTests {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void diseaseRowIsBoundThroughItsVariable() {
        ViewDataBinding row = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_search_disease_list_item, null, false);
        SearchDiseaseResult.Disease disease = new Gson().fromJson("{\"id\":\"7\",\"name\":\"高血压\"}", SearchDiseaseResult.Disease.class);
        // Variable id 1 is the row's disease variable, so setVariable accepts it; id 2 is not one
        // of this layout's variables, so it returns false.
        assertTrue(row.setVariable(1, disease));
        assertFalse(row.setVariable(2, disease));
        // executePendingBindings applies the value now rather than on the next frame, so name's
        // text can be read straight away.
        row.executePendingBindings();
        assertEquals("高血压", ((DiseaseItemBinding) row).name.getText().toString());
    }

    @Test
    public void mapperRefusesViewsOfOtherLayouts() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View view = new View(context);
        view.setTag("layout-land/activity_login_0");
        // A tag naming a landscape variant of activity_login makes the mapper throw
        // IllegalArgumentException; an untagged view fails with RuntimeException for
        // layout_agrment.
        assertThrows(IllegalArgumentException.class, () -> mapper.getDataBinder(null, view, R.layout.activity_login));
        view.setTag(null);
        assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, view, R.layout.layout_agrment));
        // A layout without a binding is no business of this mapper.
        assertNull(mapper.getDataBinder(null, view, R.layout.fragment_dev_tool));
    }
}
