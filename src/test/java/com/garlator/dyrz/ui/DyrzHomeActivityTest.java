/*
 * Drives the DYRZ mobile, bank-card and e市民 flows end to end in Robolectric. setUp creates the SDK
 * singleton and registers a callback that stores the final bean in result. openForm starts the
 * menu from a JSON items extra, clicks one row and builds the form from the Intent that click
 * started; fill types into the form and presses submit. Each test then waits for result and checks
 * its code, message, auth type or token, while the e市民 tests start the result screen directly with
 * the JSON it receives.
 */
package com.garlator.dyrz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alderel.gsyct.util.DYRZConfigure;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.DYRZSDKTest;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.MResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

/**
 * The menu's mobile and bank-card checks, from the menu item through the form to the result.
 */
@RunWith(RobolectricTestRunner.class)
public class DyrzHomeActivityTest {

    /**
     * Stays null until the manager's callback fires; await polls it, and the wrong-check-digit
     * test relies on it still being null.
     */
    private DYRZResultBean result;

    @Before
    public void setUp() {
        Servers.start();
        DYRZConfigure configure = DYRZConfigure.getInstance();
        DYRZSDK.getInstance(configure.getAppID(), configure.getPriKey(), DYRZSDK.BUILD_RELEASE);
        // Registered before any form is submitted, since the bean reaches the test only through
        // this callback.
        DYRZManager.getInstance().setDyrzResult(bean -> result = bean);
        DYRZManager.getInstance().setTransactionId("app-home-test");
        // the menu runs no init: the trust flag is what the host's last init left (none here)
        DYRZManager.getInstance().setAppTrust(false);
    }

    /**
     * Blocks until the callback has stored a result; every test expects the Intent it hands back
     * to be null.
     */
    private Intent await() throws InterruptedException {
        return DYRZSDKTest.await(() -> result != null);
    }

    /** Opens the menu, taps the item at this position, and returns the form it opens. */
    private BaseActivity openForm(int position) throws InterruptedException {
        // The menu's rows come from this JSON: row 0 is the mobile check (id 6) and row 1 the
        // bank-card check (id 7), the mapping openForm's class choice below assumes.
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), DyrzHomeActivity.class)
                .putExtra("items", "[{\"id\":6,\"name\":\"手机号认证\"},{\"id\":7,\"name\":\"银行卡认证\"}]");
        DyrzHomeActivity home = Robolectric.buildActivity(DyrzHomeActivity.class, menu).setup().get();
        // Idling runs the queued layout so the row's view holder exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) home.findViewById(MResource.getIdByName(home, "id", "dyrz_recycle_view"));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click only records the started Intent; the form is built from that same Intent so
        // its extras carry over.
        Intent form = shadowOf(home).getNextStartedActivity();
        Class<? extends BaseActivity> type = position == 0 ? AuthMobileActivity.class : AuthBankActivity.class;
        assertEquals(type.getName(), form.getComponent().getClassName());
        return Robolectric.buildActivity(type, form).setup().get();
    }

    private static void fill(BaseActivity form, String... idsAndValues) {
        // Arguments are id, text pairs; an odd count fails with an index out of bounds after the
        // last id.
        for (int i = 0; i < idsAndValues.length; i += 2) {
            ((EditText) form.findViewById(MResource.getIdByName(form, "id", idsAndValues[i]))).setText(idsAndValues[i + 1]);
        }
        // Submit is clicked only after every field is filled, so validation sees the whole form.
        form.findViewById(MResource.getIdByName(form, "id", "auth_submit_btn")).performClick();
    }

    @Test
    public void mobileCheckOfAHeldIdentityEndsWithAToken() throws Exception {
        BaseActivity form = openForm(0);
        fill(form, "auth_id_name_et", "张三", "auth_id_id_et", "110101199003074477",
                "auth_id_mobile_et", "13800000001");
        assertNull(await());
        // Code "0" marks success; auth type 1 is the mobile check, and the token is 32 characters
        // long.
        assertEquals("0", result.getCode());
        assertEquals(1, (int) result.getAuthType());
        assertEquals(32, result.getToken().length());
    }

    @Test
    public void bankCheckOfAnUnknownIdentityIsRefused() throws Exception {
        BaseActivity form = openForm(1);
        fill(form, "auth_id_name_et", "赵六", "auth_id_id_et", "110101199003071233",
                "auth_id_bank_et", "6222020000000000099");
        assertNull(await());
        // The refusal comes back with its code and message, and auth type 2 marks the bank check.
        assertEquals("5005", result.getCode());
        assertEquals("无效银行卡", result.getMsg());
        assertEquals(2, (int) result.getAuthType());
    }

    @Test
    public void formRefusesAnIdWithAWrongCheckDigit() throws Exception {
        BaseActivity form = openForm(0);
        // The ID differs from the accepted one only in its last, check digit.
        fill(form, "auth_id_name_et", "张三", "auth_id_id_et", "110101199003074478",
                "auth_id_mobile_et", "13800000001");
        // The toast is already shown when the click returns; idling the looper afterwards shows
        // that no result is posted later either.
        assertEquals("身份证号有误!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result);
    }

    /** What the e市民 app hands back to its result screen: the user and its token. */
    private static EShiMinResultActivity eShiMinReturns(String user, String token) {
        // The values go into the JSON unescaped, so user and token must hold no quote or
        // backslash.
        Intent back = new Intent(RuntimeEnvironment.getApplication(), EShiMinResultActivity.class)
                .putExtra("data", "{\"user\":\"" + user + "\",\"access_token\":\"" + token + "\"}");
        return Robolectric.buildActivity(EShiMinResultActivity.class, back).setup().get();
    }

    @Test
    public void eShiMinTokenOfAHeldIdentityEndsWithAToken() throws Exception {
        eShiMinReturns("13800000001", "esm-7c21a9");
        assertNull(await());
        assertEquals("0", result.getCode());
        assertEquals(32, result.getToken().length());
    }

    @Test
    public void eShiMinTokenNotIssuedIsRefused() throws Exception {
        // Same token as the passing test but a different user, so the token was not issued to this
        // one and the refusal code comes back.
        eShiMinReturns("13900000002", "esm-7c21a9");
        assertNull(await());
        assertEquals("SHOP.token_invalid", result.getCode());
    }
}
