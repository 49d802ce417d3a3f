/*
 * Exercises DYRZSDK's face check with fallback, and its direct fallback check, against DyrzServer.
 * Each test changes that server's merchant record for "gsyct" (status, trusted, contracts), and
 * restoreMerchant puts it back after each test. The SDK comes from DYRZConfigure's app ID and
 * private key, and results come back through a callback into the result field. await runs the main
 * looper until that field is set or a screen is started. A trusted merchant is sent to the
 * AuthorityActivity consent screen, while an untrusted one gets its result directly; the
 * FaceCamera scene decides between match, near miss and mismatch.
 */
package com.garlator.dyrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.alderel.gsyct.util.DYRZConfigure;
import com.garlator.dyrz.ui.AuthorityActivity;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.DyrzServer;
import standin.FaceCamera;
import standin.Servers;

/**
 * The SDK's face check with the Alipay fallback, as SetPersonInfoActivity calls it, against the
 * stand-in server; and the merchant checks made at init.
 */
@RunWith(RobolectricTestRunner.class)
public class DYRZSDKTest {

    private Activity host;
    private DYRZResultBean result;

    @Before
    public void setUp() {
        Servers.start();
        // Granted here; one test later denies it to reach the 4000 error.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A plain set-up Activity serves as the host that the SDK starts screens from.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceCamera.use("face");
    }

    @After
    public void restoreMerchant() {
        DyrzServer.Merchant merchant = DyrzServer.merchant("gsyct");
        merchant.status = 1;
        merchant.trusted = true;
        if (!merchant.contracts.contains(34)) {
            merchant.contracts.add(34);
        }
    }

    private DYRZSDK sdk() {
        DYRZConfigure configure = DYRZConfigure.getInstance();
        return DYRZSDK.getInstance(configure.getAppID(), configure.getPriKey(), DYRZSDK.BUILD_RELEASE);
    }

    private void faceWithAlipay(String name, String idNo) {
        result = null;
        // A new random app value for each call, so that no two calls share one.
        sdk().faceWithAlipayAuth(host, name, idNo, "app" + UUID.randomUUID(), bean -> result = bean);
    }

    private Intent await() throws InterruptedException {
        return await(() -> result != null);
    }

    /** Runs the main looper until the result arrives or an activity is started (returned). */
    public static Intent await(BooleanSupplier answered) throws InterruptedException {
        // The limit is 30 s of wall-clock time, with an idle and a 10 ms sleep per round. The
        // started intent is returned, or null when the result came without a new screen.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (answered.getAsBoolean() || started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void faceCheckOfAHeldIdentityAsksConsentThenGivesAToken() throws Exception {
        faceWithAlipay("张三", "110101199003074477");
        Intent consent = await();
        assertEquals(AuthorityActivity.class.getName(), consent.getComponent().getClassName());

        AuthorityActivity authority = Robolectric.buildActivity(AuthorityActivity.class, consent).setup().get();
        // Presses consent directly, without a view.
        authority.authBtnClick(null);
        await();
        assertEquals("0", result.getCode());
        // Auth type 3 follows consent; the untrusted path below gives 8.
        assertEquals(3, (int) result.getAuthType());
        assertFalse(result.getToken().isEmpty());
        assertTrue(authority.isFinishing());
    }

    @Test
    public void nearMissOffersAlipayAndAnotherFaceFailsAtOnce() throws Exception {
        DyrzServer.merchant("gsyct").trusted = false;
        FaceCamera.use("dim");
        faceWithAlipay("张三", "110101199003074477");
        // A near miss may raise an offer dialog instead of a result, so this waits for either one.
        await(() -> ShadowDialog.getLatestDialog() != null || result != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(null, result);
        // Accepting the offer goes on to the fallback step.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await();
        // the Alipay step then ends where the merchant key is missing
        assertEquals("3002", result.getCode());

        // Cleared so that the later check of the latest dialog sees only what the second call
        // shows.
        ShadowDialog.reset();
        FaceCamera.use("other");
        faceWithAlipay("张三", "110101199003074477");
        await();
        assertEquals("5007", result.getCode());
        assertEquals("人脸识别比对不一致", result.getMsg());
        // A different face fails at once, with no offer dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverMismatchReturnsItsCode() throws Exception {
        DyrzServer.merchant("gsyct").trusted = false;
        faceWithAlipay("李四", "110101199003074477");
        await();
        assertEquals("5001", result.getCode());
        assertEquals("身份证号姓名不一致", result.getMsg());
    }

    @Test
    public void untrustedMerchantGetsTheTokenWithoutConsent() throws Exception {
        DyrzServer.merchant("gsyct").trusted = false;
        faceWithAlipay("张三", "110101199003074477");
        assertEquals(null, await());
        assertEquals("0", result.getCode());
        assertEquals(8, (int) result.getAuthType());
    }

    @Test
    public void merchantStatusAndContractStayInForce() throws Exception {
        // Status 2 and status 3 each give their own message; then, with status back to 1, removing
        // contract 34 gives 2006.
        DyrzServer.merchant("gsyct").status = 2;
        faceWithAlipay("张三", "110101199003074477");
        await();
        assertEquals("2005", result.getCode());
        assertEquals("商户停用", result.getMsg());

        DyrzServer.merchant("gsyct").status = 3;
        faceWithAlipay("张三", "110101199003074477");
        await();
        assertEquals("商户注销", result.getMsg());

        DyrzServer.merchant("gsyct").status = 1;
        DyrzServer.merchant("gsyct").contracts.remove(Integer.valueOf(34));
        faceWithAlipay("张三", "110101199003074477");
        await();
        assertEquals("2006", result.getCode());
    }

    @Test
    public void missingCameraPermissionOrArgumentsStopBeforeTheServer() throws Exception {
        faceWithAlipay("张三", "");
        // The empty ID number is rejected synchronously, so the result is read without await.
        assertEquals("2", result.getCode());

        // Without the camera permission, the call ends with 4000 and no server call.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        faceWithAlipay("张三", "110101199003074477");
        await();
        assertEquals("4000", result.getCode());
    }

    @Test
    public void alipayCheckEndsWhereTheMerchantKeyIsMissing() throws Exception {
        result = null;
        // Calls the fallback check directly; auth type 4 marks this path.
        sdk().alipayAuth(host, "张三", "110101199003074477", "app" + UUID.randomUUID(), bean -> result = bean);
        await();
        assertEquals("3002", result.getCode());
        assertEquals(4, (int) result.getAuthType());
    }
}
