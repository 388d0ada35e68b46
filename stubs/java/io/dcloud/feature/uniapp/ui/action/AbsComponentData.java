/* Stand-in for the uni-app runtime's AbsComponentData: what the page declared for a component (its ref and type). */
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
    private final String ref;
    private final String type;

    public AbsComponentData(String ref, String type) {
        this.ref = ref;
        this.type = type;
    }

    public String getRef() {
        return ref;
    }

    public String getComponentType() {
        return type;
    }
}
