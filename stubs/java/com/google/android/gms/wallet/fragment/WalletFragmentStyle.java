// Stand-in for Google Play services' com.google.android.gms.wallet.fragment.WalletFragmentStyle
// (not served): the look of a SupportWalletFragment; this project sets none of it.
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentStyle {
}
