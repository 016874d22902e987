package app.filter.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import art.luxury.mainHome.AppController;

import e.m.a.c_2;
import e.m.a.n_2;

import luxury.art.baby.photo.art.R;

public class PremiumDialogFragment extends Fragment {

    public c_2 host;
    public CloseListener listener;

    public static PremiumDialogFragment newInstance(boolean isLightBackground) {
        Bundle args = new Bundle();
        // The flag is stored under "lightBg", so any reader of these arguments must use the same
        // key.
        args.putBoolean("lightBg", isLightBackground);
        PremiumDialogFragment fragment = new PremiumDialogFragment();
        fragment.m(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_premium_dialog, container, false);
        // host is only assigned here, so calling closeDialog before this runs throws
        // NullPointerException.
        host = i();
        AppController application = (AppController) host.getApplication();
        return view;
    }

    public void setCloseListener(CloseListener listener) {
        this.listener = listener;
    }

    public boolean closeDialog() {
        // The listener is read once, so the null check and the call see the same value. It is
        // notified before any transaction call, and the method always returns true.
        CloseListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onClose();
        }
        n_2 transaction = host.g().a();
        transaction.d(this);
        transaction.b();
        return true;
    }

    public interface CloseListener {
        void onClose();
    }
}
