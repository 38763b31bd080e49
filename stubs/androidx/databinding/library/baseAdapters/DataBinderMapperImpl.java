// Stand-in for androidx.databinding.library.baseAdapters.DataBinderMapperImpl: the data-binding base
// adapters' mapper, which maps no layouts and depends on no other mapper.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
