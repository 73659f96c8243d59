package androidx.databinding;

/**
 * The mapper DataBindingUtil creates. It holds only the app's mapper, which brings in the data
 * binding adapters library's mapper through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.zenmeren.firmadigital.DataBinderMapperImpl());
  }
}
