/*
 * Resolves data-binding classes for four layouts. getDataBinder looks the layout resource id up in
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against the one tag that layout's
 * binding expects before constructing the binding. getLayoutId maps the other way, from tag to
 * resource id, and ids outside the table yield null or 0.
 */
package cn.yl.beijing.xijingid;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityLoginBindingImpl;
import unnamed.ActivityMainTa2BindingImpl;
import unnamed.LayoutAgrmentBindingImpl;
import unnamed.ViewSearchDiseaseListItemBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local keys run from 1 to 4 because SparseIntArray.get returns 0 for an id it does not hold,
   * and 0 means "not handled" below.
   */
  private static final int LAYOUT_ACTIVITYLOGIN = 1;

  private static final int LAYOUT_ACTIVITYMAINTA2 = 2;

  private static final int LAYOUT_LAYOUTAGRMENT = 3;

  private static final int LAYOUT_VIEWSEARCHDISEASELISTITEM = 4;

  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main_ta2, LAYOUT_ACTIVITYMAINTA2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_agrment, LAYOUT_LAYOUTAGRMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_search_disease_list_item, LAYOUT_VIEWSEARCHDISEASELISTITEM);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The one dependency returned is the library's base-adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapping, View view, int layoutId) {
    // A result of 0 means the id is not one of the four layouts, so the method falls through to
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag fails with RuntimeException. A tag other than the
      // expected one fails with IllegalArgumentException.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(mapping, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINTA2: {
          if ("layout/activity_main_ta2_0".equals(tag)) {
            return new ActivityMainTa2BindingImpl(mapping, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_ta2 is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTAGRMENT: {
          if ("layout/layout_agrment_0".equals(tag)) {
            return new LayoutAgrmentBindingImpl(mapping, view);
          }
          throw new IllegalArgumentException("The tag for layout_agrment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSEARCHDISEASELISTITEM: {
          if ("layout/view_search_disease_list_item_0".equals(tag)) {
            return new ViewSearchDiseaseListItemBindingImpl(mapping, view);
          }
          throw new IllegalArgumentException("The tag for view_search_disease_list_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapping, View[] views, int layoutId) {
    // A null or empty array gives null. For a known layout the first view must carry a tag, but no
    // binding is built for any of the four layouts, so this path also ends in null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The tag a layout's root carries, "layout/<name>_0", names the layout.
    if ("layout/activity_login_0".equals(tag)) return R.layout.activity_login;
    if ("layout/activity_main_ta2_0".equals(tag)) return R.layout.activity_main_ta2;
    if ("layout/layout_agrment_0".equals(tag)) return R.layout.layout_agrment;
    if ("layout/view_search_disease_list_item_0".equals(tag)) return R.layout.view_search_disease_list_item;
    // Any other tag, null included, gives 0.
    return 0;
  }

  /**
   * Id 0 maps to "_all", and every id other than 0 and 1 maps to null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // view_search_disease_list_item declares the one variable, "disease".
    return localId == 0 ? "_all" : localId == 1 ? "disease" : null;
  }
}
