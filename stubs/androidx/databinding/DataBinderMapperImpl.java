/*
 * Stand-in for the androidx.databinding.DataBinderMapperImpl that the data binding compiler generates
 * for the app: merges the mappers of the app's modules. A module whose mapper is not in the build
 * (left out of the compile) is skipped.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    static final String[] MODULE_MAPPERS = {
            "com.torvolio.ecg.measure.DataBinderMapperImpl",
            "com.torvolio.report.DataBinderMapperImpl",
            "com.torvolio.common.DataBinderMapperImpl",
            "com.ixlevia.baseapp.DataBinderMapperImpl",
    };

    DataBinderMapperImpl() {
        for (String name : MODULE_MAPPERS) {
            try {
                addMapper((DataBinderMapper) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException notInBuild) {
                // module left out of the build
            }
        }
    }
}
