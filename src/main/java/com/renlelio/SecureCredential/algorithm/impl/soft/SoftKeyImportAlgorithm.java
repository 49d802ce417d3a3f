/*
 * A software KeyAlgorithm with no members, unlike its SIM counterpart.
 */
package com.renlelio.SecureCredential.algorithm.impl.soft;

import com.renlelio.SecureCredential.algorithm.KeyAlgorithm;

public class SoftKeyImportAlgorithm implements KeyAlgorithm {
}
