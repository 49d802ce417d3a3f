/*
 * A software CipherAlgorithm with no members, unlike its SIM counterpart.
 */
package com.renlelio.SecureCredential.algorithm.impl.soft;

import com.renlelio.SecureCredential.algorithm.CipherAlgorithm;

public class SoftSm2CipherAlgorithm implements CipherAlgorithm {
}
