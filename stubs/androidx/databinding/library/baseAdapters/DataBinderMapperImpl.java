// Stand-in for androidx.databinding.library.baseAdapters.DataBinderMapperImpl: the data-binding base
// adapters' mapper, which maps no layouts and depends on no other mapper.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.c_2;

public class DataBinderMapperImpl extends c_2 {
}
