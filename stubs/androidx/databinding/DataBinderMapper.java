// Stand-in for androidx.databinding.DataBinderMapper: collectDependencies() gives the mappers of the libraries this one depends on (none by default).
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

/**
 * It has no binding lookup methods, only the dependency list.
 */
public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<>();
    }
}
