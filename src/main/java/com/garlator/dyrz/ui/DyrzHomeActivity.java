/*
 * Shows a three-column grid of verification services built from a JSON array in the "items" extra,
 * and starts the chosen service when a tile is tapped. initializeData turns each entry into a tile
 * through addAuthItem, which drops ids it has no icon for. onItemClick switches on the same id to
 * open an activity, call an api helper, or call T.showShort. The back button and a malformed items
 * string both end the flow through resultCallBack with auth type 0, which also closes every
 * registered activity.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.adapter.ServiceAdapter;
import com.garlator.dyrz.api.AuthAlipay;
import com.garlator.dyrz.api.AuthEShiMin;
import com.garlator.dyrz.bean.ui.ServiceItemBean;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.listener.MyItemClickListener;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>多源认证服务菜单列表</p>
 */

public class DyrzHomeActivity extends BaseActivity implements MyItemClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Holds only the entries that addAuthItem accepted; adapter positions index this list
     * directly.
     */
    private List<ServiceItemBean> mDataList;
    private ServiceAdapter mAdapter;

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_dyrz_home"));
    }

    @Override
    protected void initializeViews() {
        showTitle("多源认证");
        // Back reports code "1" to the caller and closes the whole flow instead of returning to an
        // earlier screen.
        left_back_btn.setVisibility(View.VISIBLE);
        left_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultCallBack("1", "认证取消", "");
            }
        });

        mRecyclerView = (RecyclerView) findViewById(MResource.getIdByName(this, "id", "dyrz_recycle_view"));
        // Span count 3 puts three tiles on each row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void initializeData() {
        ActivityManager.getInstance().putActivity(this.getLocalClassName(), this);
        mDataList = new ArrayList<>();
        try {
            // Expected form, for example [{"id":1,"name":"X"},{"id":7,"name":"Y"}]. Each object
            // needs an int id and a string name, or a JSONException ends the flow.
            String itemsStr = this.getIntent().getExtras().getString("items");
            JSONArray jsonArray = new JSONArray(itemsStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                int itemId = jsonArray.getJSONObject(i).getInt("id");
                String name = jsonArray.getJSONObject(i).getString("name");
                addAuthItem(itemId, name);
            }

            // The adapter is built after the loop, so it sees the full list; on a parse error no
            // adapter is set.
            mAdapter = new ServiceAdapter(mDataList);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(this);

        } catch (JSONException e) {
            // A bad items string is reported as json_err, and resultCallBack closes this screen.
            resultCallBack(Constants.json_err, "数据异常", "");
        }


    }

    //用于打开不同的服务
    @Override
    public void onItemClick(View view, int position) {
        // The position maps straight to mDataList because the adapter was built from this same
        // list.
        ServiceItemBean bean = mDataList.get(position);
        if (bean != null) {
            // Ids 6, 7, 1 and 9 start activities, 15 and 8 pass this activity to api helpers, and
            // the other listed ids call T.showShort. Any unlisted id does nothing.
            switch (bean.getId()) {
                case 6:     //移动运营商认证
                    Intent mobileIntent = new Intent(this, AuthMobileActivity.class);
                    startActivity(mobileIntent);
                    break;
                case 7:     //银行卡三元素认证
                    Intent bankIntent = new Intent(this, AuthBankActivity.class);
                    startActivity(bankIntent);
                    break;
                case 15:
                    AuthEShiMin eShiMin = new AuthEShiMin();
                    eShiMin.authEShiMin(this);

                    break;
                case 8: //支付宝
                    AuthAlipay alipay = new AuthAlipay();
                    alipay.authAlipay(this);

                    break;
                case 1: //人脸识别
                    Intent faceIntent = new Intent(this, AuthFaceIdActivity.class);
                    startActivity(faceIntent);
                    break;
                case 10:
                    T.showShort(this, "敬请期待!");
                    break;
                case 13:
                    T.showShort(this, "敬请期待!");
                    break;
                case 9:     //NFC
                    Intent nfcIntent = new Intent(this, NFCActivity.class);
                    startActivity(nfcIntent);
                    break;
                case 100:
                    T.showShort(this, "敬请期待!");
                    break;
                case 101:
                    T.showShort(this, "敬请期待!");
                    break;
                case 102:
                    T.showShort(this, "敬请期待!");
                    break;
                case 103:
                    T.showShort(this, "敬请期待!");
                    break;
            }
        }
    }

    /**
     * Only ids 7, 1, 9, 15, 8 and 6 get a tile with their icon; any other id is dropped. For
     * example, the items [{"id":1},{"id":10}] produce one tile.
     */
    private void addAuthItem(int id, String name) {
        switch (id) {
            case 7:     //银行卡三元素认证
                mDataList.add(new ServiceItemBean(id, name, MResource.getIdByName(this, "mipmap", "ico_yhk")));
                break;
            case 1:     //人脸识别
                mDataList.add(new ServiceItemBean(id, name, MResource.getIdByName(this, "mipmap", "ico_face")));
                break;
            case 9:     //NFC
                mDataList.add(new ServiceItemBean(id, name, MResource.getIdByName(this, "mipmap", "ico_eid")));
                break;
            case 15:
                mDataList.add(new ServiceItemBean(id, name, MResource.getIdByName(this, "mipmap", "ico_eshimin")));
                break;
            case 8:     //支付宝
                mDataList.add(new ServiceItemBean(id, name, MResource.getIdByName(this, "mipmap", "ico_alipay")));
                break;
            case 6:     //移动运营商认证
                mDataList.add(new ServiceItemBean(id, name, MResource.getIdByName(this, "mipmap", "ico_yys")));
                break;
        }

    }

    private void resultCallBack(String code, String msg, String token) {
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(code);
        bean.setMsg(msg);
        // Auth type 0 marks results that come from this menu rather than from a single service
        // flow.
        bean.setAuthType(0);
        bean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
        ActivityManager.getInstance().closeAllActivity();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removes its registry entry only once finishing, as AuthFaceActivity does.
        if (this.isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }

}
