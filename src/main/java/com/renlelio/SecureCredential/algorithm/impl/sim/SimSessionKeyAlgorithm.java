package com.renlelio.SecureCredential.algorithm.impl.sim;

import android.content.Context;

import com.renlelio.SecureCredential.algorithm.SessionAlgorithm;

public class SimSessionKeyAlgorithm implements SessionAlgorithm {

    /** The SIM is reached through the app's Application (see SimMethods). */
    public SimSessionKeyAlgorithm(Context context) {
    }
}
