// Stand-in for Google Play services' com.google.android.gms.common.api.Result (not served):
// the answer of a Play services call, carrying its Status.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
