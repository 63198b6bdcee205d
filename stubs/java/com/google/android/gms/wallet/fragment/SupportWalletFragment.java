// Stand-in for Google Play services' com.google.android.gms.wallet.fragment.SupportWalletFragment
// (not served): the wallet's buy button or selection details. With no wallet service behind it,
// it holds its options and init params and shows an empty area.
package com.google.android.gms.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public final class SupportWalletFragment extends Fragment {

    private WalletFragmentOptions options;
    private WalletFragmentInitParams initParams;

    public static SupportWalletFragment newInstance(WalletFragmentOptions options) {
        SupportWalletFragment fragment = new SupportWalletFragment();
        fragment.options = options;
        return fragment;
    }

    public void initialize(WalletFragmentInitParams params) {
        initParams = params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Never returns a masked wallet, unlike the real fragment's button.
        return new FrameLayout(inflater.getContext());
    }
}
