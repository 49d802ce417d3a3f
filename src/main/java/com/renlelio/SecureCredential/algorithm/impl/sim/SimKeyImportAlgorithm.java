package com.renlelio.SecureCredential.algorithm.impl.sim;

import android.content.Context;

import com.renlelio.SecureCredential.algorithm.KeyAlgorithm;

public class SimKeyImportAlgorithm implements KeyAlgorithm {

    /** The SIM is reached through the app's Application (see SimMethods). */
    public SimKeyImportAlgorithm(Context context) {
    }
}
