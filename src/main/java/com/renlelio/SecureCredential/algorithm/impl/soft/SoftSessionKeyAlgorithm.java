/*
 * A software SessionAlgorithm with no members, unlike its SIM counterpart.
 */
package com.renlelio.SecureCredential.algorithm.impl.soft;

import com.renlelio.SecureCredential.algorithm.SessionAlgorithm;

public class SoftSessionKeyAlgorithm implements SessionAlgorithm {
}
