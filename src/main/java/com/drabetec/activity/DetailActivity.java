/*
 * Shows the outcome of an identity check: a swipeable pager of captured photos and the result text
 * held in the shared CollectInfoInstance. onCreate binds the views, builds the bitmap list, hands
 * it to the pager and then fills in the text, in that order. The pager holds the ID photo, the
 * live photo and one frame per liveness photo that InvokeSoLib reports; liveness frames are
 * converted from NV21 buffers. The bitmap list is owned here and recycled in onDestroy. The
 * re-action button resets the shared collection state and returns to the login screen.
 */
package com.drabetec.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.NV21PhotoBufParam;
import com.drabetec.util.BmpUtil;
import com.drabetec.util.Check;
import com.drabetec.view.CustomViewPager;
import com.alderel.umplus.dao.MResource;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 识别结果展示
 */
public class DetailActivity extends BaseActivity {

    /**
     * Result views: mDetailResul shows the single result message, and the other three show the L1,
     * L2 and L3 responses; all four start hidden and showResult makes only the needed ones
     * visible.
     */
    private TextView mDetailResul, mDescPoVSId, mDescSelVSBody, mDescSelVSId;
    private List<Bitmap> mBitmaps;
    private CustomViewPager mViewPager;
    private Button mBtnReac;

    /**
     * Page labels, matched by position to mBitmaps: index 0 is the ID photo, index 1 the live
     * photo, and later indexes are liveness frames.
     */
    private final String[] pageNames = { "证件照", "现场照", "活体检测1", "活体检测2", "活体检测3"};

    /**
     * Working objects reused by each getPhoto(NV21PhotoBufParam, int) call; mBMPTemp keeps the
     * last converted frame between calls.
     */
    private ByteArrayOutputStream mOutStream;
    private Bitmap mBMPTemp = null;
    private YuvImage mYuvImg = null;
    /**
     * Number of liveness frames; it stays 0 when InvokeSoLib has no instance, so only the two
     * fixed photos are shown.
     */
    private int iTotalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout",
                "jy_activity_detail"));

        // The bitmaps must be built before showImgs hands them to the pager.
        initView();
        initBmps();
        showImgs();
        showResult();
    }

    private void initView() {
        mViewPager = (CustomViewPager) findViewById(MResource.getIdByName(this,
                "id", "viewpager"));
        mBtnReac = (Button) this.findViewById(MResource.getIdByName(this, "id",
                "re_action"));
        mDetailResul = (TextView) this.findViewById(MResource.getIdByName(this,
                "id", "detail_result"));
        mDetailResul.setVisibility(View.GONE);
        mDescPoVSId = (TextView) this.findViewById(MResource.getIdByName(this,
                "id", "DescPoVSId"));
        mDescSelVSBody = (TextView) this.findViewById(MResource.getIdByName(
                this, "id", "DescSelVSBody"));
        mDescSelVSId = (TextView) this.findViewById(MResource.getIdByName(this,
                "id", "DescSelVSId"));
        mDescPoVSId.setVisibility(View.GONE);
        mDescSelVSBody.setVisibility(View.GONE);
        mDescSelVSId.setVisibility(View.GONE);
        mBtnReac.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CollectInfoInstance.getInstance() != null) {
                    // Clears the shared collection state so the next attempt starts from empty
                    // data.
                    CollectInfoInstance.getInstance().Init();
                }
                Intent intent = new Intent(getApplicationContext(),
                        MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity back to the front and finishes the
                // activities above it, this one included, so returning does not stack screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DetailActivity.this.startActivity(intent);
            }
        });
    }

    private void showResult() {
        if (CollectInfoInstance.getInstance() != null) {
            // When Check.IsStringNULL reports all three layer responses as empty, only the single
            // result message is shown; if any response has content, the per-layer comparison is
            // shown instead.
            if (Check.IsStringNULL(CollectInfoInstance.getInstance()
                    .getResponse_l1_info())
                    && Check.IsStringNULL(CollectInfoInstance.getInstance()
                            .getResponse_l2_info())
                    && Check.IsStringNULL(CollectInfoInstance.getInstance()
                            .getResponse_l3_info())) {
                mDetailResul.setVisibility(View.VISIBLE);
                showDetailResult();
            } else {
                showCompareInfo();
            }
        }
    }
    
    /**
     * Display structure information
     */
    private void showDetailResult() {
    	if(CollectInfoInstance.getInstance()!=null){
    		String info = CollectInfoInstance.getInstance().getStrCompareResult();
    		int resultCode = CollectInfoInstance.getInstance().getiCompareSucess();
    		
    		// Server text takes priority; a literal "null" string counts as absent, just like null
    		// or empty.
    		if (info != null && !"".equals(info) && !"null".equals(info)) {
    			mDetailResul.setText(info);
    		}else{
    			// Codes -4 and -5 share the body-failure message, -6 the comparison-error message
    			// and -15 the no-best-photo message; any other code leaves the view with its
    			// layout text.
    			if (resultCode == -4) {
    				mDetailResul.setText(MResource.getIdByName(this, "string", "label_auth_body_fail"));
    			}else if(resultCode == -5){
    				mDetailResul.setText(MResource.getIdByName(this, "string", "label_auth_body_fail"));
    			}else if(resultCode == -6){
    				mDetailResul.setText(MResource.getIdByName(this, "string", "label_auth_compare_error"));
    			}else if(resultCode == -15){
    				mDetailResul.setText(MResource.getIdByName(this, "string", "label_auth_nobestphoto"));
    			}
    		}
    	}
    }

    /**
     * Show comparison information
     */
    private void showCompareInfo() {
        if (CollectInfoInstance.getInstance() != null) {
            // All three views are made visible before their codes are checked, so a layer with a
            // non-zero code and empty info stays visible with its layout text.
            mDescPoVSId.setVisibility(View.VISIBLE);
            mDescSelVSBody.setVisibility(View.VISIBLE);
            mDescSelVSId.setVisibility(View.VISIBLE);

            // Code 0 gets the success style; any other code gets the failure style, but only when
            // there is info text to show.
            if (CollectInfoInstance.getInstance().getResponse_l1_code() == 0) {
                setTxtStyle(mDescPoVSId, true);
                mDescPoVSId.setText("L1\ufffd\ufffd" + CollectInfoInstance.getInstance().getResponse_l1_info());
            } else if(!Check.IsStringNULL(CollectInfoInstance.getInstance().getResponse_l1_info())){
                setTxtStyle(mDescPoVSId, false);
                mDescPoVSId.setText("L1\ufffd\ufffd" + CollectInfoInstance.getInstance().getResponse_l1_info());
            }

            if (CollectInfoInstance.getInstance().getResponse_l2_code() == 0) {
                setTxtStyle(mDescSelVSBody, true);
                mDescSelVSBody.setText("L2\ufffd\ufffd" + CollectInfoInstance.getInstance().getResponse_l2_info());
            } else if(!Check.IsStringNULL(CollectInfoInstance.getInstance().getResponse_l2_info())){
                setTxtStyle(mDescSelVSBody, false);
                mDescSelVSBody.setText("L2\ufffd\ufffd" + CollectInfoInstance.getInstance().getResponse_l2_info());
            }

            if (CollectInfoInstance.getInstance().getResponse_l3_code() == 0) {
                setTxtStyle(mDescSelVSId, true);
                mDescSelVSId.setText("L3: " + CollectInfoInstance.getInstance().getResponse_l3_info());
            } else if(!Check.IsStringNULL(CollectInfoInstance.getInstance().getResponse_l3_info())){
                setTxtStyle(mDescSelVSId, false);
                mDescSelVSId.setText("L3: " + CollectInfoInstance.getInstance().getResponse_l3_info());
            }
        }
    }
    
    /**
     * Dynamic loading pictures
     */
    private Drawable getdrawable(int id) {
        Resources res = getApplication().getResources();
        // Resolved through the application's resources rather than the activity's.
        Drawable drawable = res.getDrawable(id);
        return drawable;
    }
    
    /**
     * Set left picture
     */
    private void setTxtLeftDrawable(TextView tx, int id) {
        Drawable drawable = getdrawable(id);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tx.setCompoundDrawables(drawable, null, null, null);
    }
    
    /**
     * Set Style
     */
    private void setTxtStyle(TextView txt, boolean isRight) {
        if (isRight) {
            txt.setBackgroundDrawable(getdrawable(MResource.getIdByName(this, "drawable", "compare_right_bg")));
            txt.setTextColor(getResources().getColor(MResource.getIdByName(this, "color", "desc_right")));
        } else {
            // Only the failure style adds a left icon; the success branch sets no compound
            // drawable.
            setTxtLeftDrawable(txt,
                    MResource.getIdByName(this, "drawable", "erro_bg"));
            txt.setBackgroundDrawable(getdrawable(MResource.getIdByName(this,
                    "drawable", "compare_erro_bg")));
            txt.setTextColor(getResources().getColor(MResource.getIdByName(this, "color", "desc_erro")));
        }
        // Applied after the background because setting a background can replace the view's padding
        // with the drawable's own.
        txt.setPadding(10, 10, 10, 10);
    }

    /*********************************************************************************************
     *                                   initialization bitmap
     *********************************************************************************************/
    private  void initBmps(){
        mBitmaps = new ArrayList<Bitmap>();
        // Order matters: the first two entries must match the first two page names.
        mBitmaps.add(getPhoto(0));//id card
        mBitmaps.add(getPhoto(1));//current

        if(InvokeSoLib.getInstance() != null) {
            iTotalCount = InvokeSoLib.getInstance().getOFPhotoNum();
        }
        for (int i = 0; i < iTotalCount ; i++) {//full card
            // Each frame gets a fresh output struct, which InvokeSoLib fills with the buffer and
            // its size.
            NV21PhotoBufParam outImgParam = new NV21PhotoBufParam();
            mBitmaps.add(getPhoto(outImgParam, i));
        }
    }

    private void showImgs(){
        // Auto-play is off, so the pager moves only when swiped; the indicator dots and page names
        // come from the chained settings.
        mViewPager.setIndicatorDrawableChecked(MResource.getIdByName(this, "drawable", "dot_now"))
                .setIndicatorDrawableUnchecked(MResource.getIdByName(this, "drawable", "dot_def"))
                .setAutoPlay(false)
                .setDisplayIndicator(true)
                .setIndicatorGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setImages(mBitmaps)
                .setDisplayPageName(true)
                .setPageNames(pageNames)
                .startPlay();
    }

    private Bitmap getPhoto(int type){
        byte[] data = null;
        if(CollectInfoInstance.getInstance() != null){
            // Type 0 reads the front ID image and type 1 the live capture; any other type leaves
            // data null.
            if(type == 0){
                data = CollectInfoInstance.getInstance().getFrontId();
            } else if(type == 1){
                data = CollectInfoInstance.getInstance().getSelBuffer();
            }
        }
        Bitmap mPhotoBitmap;
        if(data == null){
            // A missing image falls back to the bundled warning drawable, so the pager still has a
            // bitmap at that position.
            mPhotoBitmap = BitmapFactory.decodeResource(getResources(), MResource.getIdByName(this, "drawable", "warn"));
        } else {
            mPhotoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        // Both photos go through BmpUtil.getScaleBitmap with 640 as the target size.
        return  BmpUtil.getScaleBitmap(mPhotoBitmap, 640, false);
    }

    private Bitmap getPhoto(NV21PhotoBufParam outParam,int iIndex){
        if(InvokeSoLib.getInstance() != null) {
            InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam);
        }
        // When the buffer is null, no conversion runs and the method returns whatever mBMPTemp
        // already holds, which is null if no frame has been converted yet.
        if(outParam.FeatureBuf != null) {
            mOutStream = new ByteArrayOutputStream();
            // YuvImage cannot produce a Bitmap directly, so the NV21 frame is written as a JPEG at
            // quality 100 and decoded back.
            mYuvImg = new YuvImage(outParam.FeatureBuf, ImageFormat.NV21, outParam.iWidth, outParam.iHeight, null);
            mOutStream.reset();
            mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth, outParam.iHeight), 100, mOutStream);
            mBMPTemp = BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0, mOutStream.size());
            Matrix m = new Matrix();
            // The frame is turned 90 degrees counter-clockwise, which swaps its width and height.
            m.postRotate(-90);

            //scale the bitmap
            if( mBMPTemp.getHeight() > 320*0.75f ){
                // The scale uses the height before rotation, with 240 (320*0.75) as the limit.
                // Example: a 640x480 frame gives 240/480 = 0.5, so the result after rotation is
                // 240x320; a frame 240 or less in height is only rotated.
                float fScale = 320*0.75f /mBMPTemp.getHeight();
                m.postScale(fScale,fScale);
            }
            // The filter flag smooths the rotated and scaled pixels.
            mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp.getWidth(), mBMPTemp.getHeight(),m, true);

        }
        return mBMPTemp;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every non-null bitmap is recycled when the activity ends; mBitmaps is always built in
        // onCreate, and the pager must not draw these bitmaps afterwards.
        for(int i = 0;i < mBitmaps.size();i++){
            if(mBitmaps.get(i) != null){
                mBitmaps.get(i).recycle();
            }
        }
    }
}
