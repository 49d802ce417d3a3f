package com.renlelio.SecureCredential.algorithm;

/**
 * An algorithm of the SDK made by AlgorithmFactory: session keys (301) or a session (302), in software or on the SIM.
 */
public interface SessionAlgorithm {
}
