/* Stand-in for the uni-app runtime's AbsVContainer: the parent container of a component, holding its host views. */
package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

public class AbsVContainer {
    private final ViewGroup view;

    public AbsVContainer(ViewGroup view) {
        this.view = view;
    }

    public ViewGroup getHostView() {
        return view;
    }
}
