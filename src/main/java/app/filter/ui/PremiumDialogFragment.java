/*
 * Shows the premium purchase layout as a plain fragment and removes itself when closeDialog is
 * called. newInstance stores a lightBg flag in the arguments. onCreateView records the host
 * activity, which closeDialog later uses to commit a remove transaction, so the view must be
 * created before closing.
 */
package app.filter.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import art.luxury.mainHome.AppController;

import luxury.art.baby.photo.art.R;

public class PremiumDialogFragment extends Fragment {

    public FragmentActivity host;
    public CloseListener listener;

    public static PremiumDialogFragment newInstance(boolean isLightBackground) {
        Bundle args = new Bundle();
        args.putBoolean("lightBg", isLightBackground);
        PremiumDialogFragment fragment = new PremiumDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_premium_dialog, container, false);
        host = getActivity();
        // Casts the application to AppController, which throws ClassCastException if the app uses
        // another Application class.
        AppController application = (AppController) host.getApplication();
        return view;
    }

    public void setCloseListener(CloseListener listener) {
        this.listener = listener;
    }

    public boolean closeDialog() {
        // The listener is notified before the remove is committed, and commit runs asynchronously,
        // so the fragment is still attached while onClose runs.
        CloseListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onClose();
        }
        FragmentTransaction transaction = host.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
        return true;
    }

    public interface CloseListener {
        void onClose();
    }
}
