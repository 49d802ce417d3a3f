package com.renlelio.SecureCredential.algorithm;

/**
 * An algorithm of the SDK made by AlgorithmFactory: an asymmetric cipher (codes 101 RSA, 103 SM2), in software or on the SIM.
 */
public interface CipherAlgorithm {
}
