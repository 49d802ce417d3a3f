/*
 * Builds algorithm objects from two keys: ComponentSelector.mode picks the family and the numeric
 * code picks the variant. Mode 1 yields Soft* classes with no-argument constructors and ignores
 * context; mode 2 yields Sim* classes built with context. Any other mode, or a code outside a
 * method's pair, returns null, so callers must check for it.
 */
package com.renlelio.SecureCredential.algorithm;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.ComponentSelector;
import com.renlelio.SecureCredential.algorithm.impl.sim.SimCipherAlgorithm;
import com.renlelio.SecureCredential.algorithm.impl.sim.SimKeyGenAlgorithm;
import com.renlelio.SecureCredential.algorithm.impl.sim.SimKeyImportAlgorithm;
import com.renlelio.SecureCredential.algorithm.impl.sim.SimSessionAlgorithm;
import com.renlelio.SecureCredential.algorithm.impl.sim.SimSessionKeyAlgorithm;
import com.renlelio.SecureCredential.algorithm.impl.sim.SimSm2CipherAlgorithm;
import com.renlelio.SecureCredential.algorithm.impl.soft.SoftCipherAlgorithm;
import com.renlelio.SecureCredential.algorithm.impl.soft.SoftKeyGenAlgorithm;
import com.renlelio.SecureCredential.algorithm.impl.soft.SoftKeyImportAlgorithm;
import com.renlelio.SecureCredential.algorithm.impl.soft.SoftSessionAlgorithm;
import com.renlelio.SecureCredential.algorithm.impl.soft.SoftSessionKeyAlgorithm;
import com.renlelio.SecureCredential.algorithm.impl.soft.SoftSm2CipherAlgorithm;

public class AlgorithmFactory {

  public static CipherAlgorithm createCipherAlgorithm(int keyCount, Context context) {
    // mode is read on each call, so changing the public static field switches families only for
    // later calls.
    switch (ComponentSelector.mode) {
      case 1:
        switch (keyCount) {
          // 101 and 103 select the two cipher variants; 103 is also the code SimMethods refuses in
          // its import and decrypt methods.
          case 101:
            return new SoftCipherAlgorithm();
          case 103:
            return new SoftSm2CipherAlgorithm();
        }
        break;
      case 2:
        switch (keyCount) {
          case 101:
            return new SimCipherAlgorithm(context);
          case 103:
            return new SimSm2CipherAlgorithm(context);
          default: break;
        }
    }
    // Reached for an unknown mode or an unmatched code.
    return null;
  }

  /**
   * Codes 201 and 202 pick key generation or key import; 202 is also the fixed value SimMethods
   * passes to its soft import fallback.
   */
  public static KeyAlgorithm createKeyAlgorithm(int keyCount, Context context) {
    switch (ComponentSelector.mode) {
      case 1:
        switch (keyCount) {
          case 201:
            return new SoftKeyGenAlgorithm();
          case 202:
            return new SoftKeyImportAlgorithm();
        }
        break;
      case 2:
        switch (keyCount) {
          case 201:
            return new SimKeyGenAlgorithm(context);
          case 202:
            return new SimKeyImportAlgorithm(context);
          default: break;
        }
    }
    return null;
  }

  /**
   * Same dispatch, using the session codes 301 and 302.
   */
  public static SessionAlgorithm createSessionAlgorithm(int keyCount, Context context) {
    switch (ComponentSelector.mode) {
      case 1:
        switch (keyCount) {
          case 301:
            return new SoftSessionKeyAlgorithm();
          case 302:
            return new SoftSessionAlgorithm();
        }
        break;
      case 2:
        switch (keyCount) {
          case 301:
            return new SimSessionKeyAlgorithm(context);
          case 302:
            return new SimSessionAlgorithm(context);
          default: break;
        }
    }
    return null;
  }

}
