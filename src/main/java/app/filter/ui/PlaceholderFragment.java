/*
 * Overrides BaseFragment's layout and initialize hooks, returning layout id 0.
 */
package app.filter.ui;

import app.main.base.BaseFragment;

public class PlaceholderFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initialize() {
        throw null;
    }

}
