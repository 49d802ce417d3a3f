package examples;

import android.app.Activity;
import android.content.Intent;

import com.alderel.gsyct.util.DYRZConfigure;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.DyrzHomeActivity;

/**
 * The identity SDK's menu (DyrzHomeActivity), as a host app opens it: the SDK set up with the
 * app's id and key, a result callback that prints, a transaction id, and the menu's items. Then
 * tap an item, fill its form and press 认证 (e.g. 张三 110101199003074477 13800000001; bank card
 * 6222020000000000011), and confirm on the consent page. The face check films what
 * standin.FaceCamera shows (`call standin.FaceCamera.show "face"` first).
 */
public class DyrzHome {

    public static void run(Activity host) {
        DYRZConfigure configure = DYRZConfigure.getInstance();
        DYRZSDK.getInstance(configure.getAppID(), configure.getPriKey(), DYRZSDK.BUILD_RELEASE);
        DYRZManager.getInstance().setDyrzResult((DYRZResultBean bean) -> System.out.println(
                "DYRZ result: code=" + bean.getCode() + " msg=" + bean.getMsg() + " authType="
                        + bean.getAuthType() + " token=" + bean.getToken()));
        DYRZManager.getInstance().setTransactionId("app-example-" + System.currentTimeMillis());
        String items = "[{\"id\":6,\"name\":\"手机号认证\"},{\"id\":7,\"name\":\"银行卡认证\"},"
                + "{\"id\":1,\"name\":\"人脸识别\"},{\"id\":8,\"name\":\"支付宝认证\"}]";
        host.startActivity(new Intent(host, DyrzHomeActivity.class).putExtra("items", items));
        System.out.println("DYRZ menu opened with " + items);
    }
}
