// Stand-in for androidx.databinding.c_2, the obfuscated name of DataBinderMapper: a() is
// collectDependencies(), the mappers of the libraries this one depends on (none by default).
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

public abstract class c_2 {
    public List<c_2> a() {
        return new ArrayList<>();
    }
}
