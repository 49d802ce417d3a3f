/*
 * Stand-in: Robolectric installs the app without a signing certificate, while a phone has the
 * APK's. sign() gives the installed package the certificate of this project's debug key (a fixed
 * self-signed RSA certificate), as PackageManager.GET_SIGNATURES reports it. The IFAA SDK names
 * the app to its server by the SHA-1 of this certificate (IfaaCommonUtils.getApplicationID).
 * ./start and the tests that use the IFAA SDK call sign() once the app is up.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

public final class AppSigning {

	private static final String DEBUG_CERTIFICATE = "MIICTDCCAbWgAwIBAgIUTd1O7ZMk+4qFVdwAWGvfSTuf+ZswDQYJKoZIhvcNAQELBQAwNzEWMBQGA1UEAwwNQW5kcm9pZCBEZWJ1ZzEQMA4GA1UECgwHQW5kcm9pZDELMAkGA1UEBhMCVVMwIBcNMjYxMjE1MjE1ODM4WhgPMjA1NjEyMDcyMTU4MzhaMDcxFjAUBgNVBAMMDUFuZHJvaWQgRGVidWcxEDAOBgNVBAoMB0FuZHJvaWQxCzAJBgNVBAYTAlVTMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7VmTNhzVvQgE2+PA+4JI9CvcFr19BWSlaUYfvj9N4ZC1tq3UyoeH1shbkKTbFTis0o/CHKsRrKy7zGSKjCfLL37Si1XFuZdEmyQKRGH6m7cNusnwjaJkexMhxWPIiIMtEdwlDONoQmqbe8ZFy9ryfjmp3m24BBq6YAR6IDYLLHwIDAQABo1MwUTAdBgNVHQ4EFgQUZUL/owdSr4I9IJJD8tkxr9UA6uAwHwYDVR0jBBgwFoAUZUL/owdSr4I9IJJD8tkxr9UA6uAwDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0BAQsFAAOBgQCvakUdBNCwXURDn/v6rNrG09uhjRhbh2yKGbp31oKiyTNVIKGL6yanjGnAPIZVwSTtbe1OPiDAbdfOQfzPZUqVWET3Vrz/NmEV77IiWak4JI3vXRvDvSlvsJcP2Uf21iuhTZpeqnsYIBDdmADdrZ35hOF7r757J6GIw8hCC39fqA==";

	private AppSigning() {
	}

	public static void sign() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(Base64.getDecoder().decode(DEBUG_CERTIFICATE))};
	}
}
