package io.pribevex.rf.full;

import java.io.Serializable;
import java.util.List;

/**
 * The class column of a data set: its possible values, in the order of their class index.
 */
public class ClassFeature implements Serializable {

    private static final long serialVersionUID = 1L;
    private final List<String> values;

    public ClassFeature(List<String> values) {
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }

    public int numberOfValues() {
        return values.size();
    }
}
