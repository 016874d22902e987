/*
 * Base for the app's fragments: a subclass gives a layout and fills hooks, which onCreateView
 * calls once the view is inflated and before the view is returned to the framework.
 */
package app.main.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment that inflates getLayoutId() and then runs its hooks in order: initialize(),
 * onViewCreated(View), onLoadData().
 */
public abstract class BaseFragment extends Fragment {
    /** The host, set in onAttach. */
    public Context context;

    public abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot stays false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initialize();
        // This one-argument hook is an overload of its own, separate from Fragment's
        // onViewCreated(View, Bundle), and runs before that one.
        onViewCreated(view);
        onLoadData();
        return view;
    }

    public void initialize() {
    }

    public void onViewCreated(View view) {
    }

    public void onLoadData() {
    }

    /** For the host to ask for the content again. */
    public void onReload() {
    }
}
