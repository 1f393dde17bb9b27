package androidx.databinding;

/**
 * Written by the data binding compiler in an Android Gradle build: DataBindingUtil creates it and
 * asks it for every binding; it hands on to the app's mapper (which adds the library's).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new cn.yl.beijing.xijingid.DataBinderMapperImpl());
    }
}
