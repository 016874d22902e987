package app.filter.ui;

import app.base.BaseFragment;

/**
 * A BaseFragment whose initialize() never returns normally, since throw null raises
 * NullPointerException.
 */
public class PlaceholderFragment extends BaseFragment {

    @Override
    public void initialize() {
        throw null;
    }

}
