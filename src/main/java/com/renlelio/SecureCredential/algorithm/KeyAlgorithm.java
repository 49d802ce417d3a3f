package com.renlelio.SecureCredential.algorithm;

/**
 * An algorithm of the SDK made by AlgorithmFactory: key generation (201) or key import (202), in software or on the SIM.
 */
public interface KeyAlgorithm {
}
