package com.renlelio.SecureCredential.algorithm.impl.sim;

import android.content.Context;

import com.renlelio.SecureCredential.algorithm.CipherAlgorithm;

public class SimCipherAlgorithm implements CipherAlgorithm {

    /** The SIM is reached through the app's Application (see SimMethods). */
    public SimCipherAlgorithm(Context context) {
    }
}
