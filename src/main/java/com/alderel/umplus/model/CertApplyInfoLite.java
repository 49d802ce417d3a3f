package com.alderel.umplus.model;

/**
 * One entry of the certificate application list (GetCertApplyListResponse); callers only count
 * the entries.
 */
public class CertApplyInfoLite {
}
