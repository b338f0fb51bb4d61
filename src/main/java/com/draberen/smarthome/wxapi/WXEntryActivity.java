/*
 * Handles WeChat SDK callbacks after a share or an authorization request, reports each result with
 * a toast, and then closes. onCreate registers this activity with the WeChat component of
 * SocialComponentManager, and the SDK then calls onReq or onResp through IWXAPIEventHandler. A
 * successful authorization forwards its code to the rest of the app through a local broadcast,
 * using the ShareConfig action and keys. Each onResp branch closes the activity by posting
 * FINISH_ACTIVITY to its own handler instead of calling finish directly.
 */
package com.draberen.smarthome.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libshare.SocialComponentManager;
import com.draberen.smarthome.util.ShareConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调获取到对应的信息后转发到我们的APP
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so its messages run on the main looper.
     */
    private final Handler mWXEntryHandler = new WXEntryHandler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocialComponentManager manager = SocialComponentManager.getInstance(this);
        manager.getWXComponent().initInWXEntryActivity(this);
    }


    /**
     * 微信请求事件回调
     */
    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are only logged and toasted; unlike onResp, this path never finishes the
        // activity.
        LogUtil.d("onRequest " );
        ToastShowUtil.showSmartisanToast(this, "onRequest" , Toast.LENGTH_LONG);
    }


    /**
     * 微信响应事件回调
     * 这里可以获取分享是否成功
     */
    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.d("onResponse ");

        // Every branch ends with FINISH_ACTIVITY, so the activity closes on a later pass of the
        // main loop, after the toast call has returned.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtil.e("ERR_DENIED");
                ToastShowUtil.showSmartisanToast(this, "授权拒绝", Toast.LENGTH_LONG);
                mWXEntryHandler.sendEmptyMessage(WXEntryHandler.FINISH_ACTIVITY);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtil.e("ERR_CANCEL");
                ToastShowUtil.showSmartisanToast(this, "用户取消", Toast.LENGTH_LONG);
                mWXEntryHandler.sendEmptyMessage(WXEntryHandler.FINISH_ACTIVITY);
                break;

            case BaseResp.ErrCode.ERR_OK:
                LogUtil.e("ERR_OK");
                // Within ERR_OK, the response class tells a share result apart from a login
                // result.
                if (baseResp instanceof SendMessageToWX.Resp) {
                    ToastShowUtil.showSmartisanToast(this, "分享成功", Toast.LENGTH_LONG);
                    mWXEntryHandler.sendEmptyMessage(WXEntryHandler.FINISH_ACTIVITY);

                } else if (baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp temp = (SendAuth.Resp) baseResp;

                    // Only the authorization code is forwarded; any exchange of the code for a
                    // token happens in the receiver.
                    String code = temp.code;

                    Intent intent = new Intent();
                    intent.setAction(ShareConfig.LOCAL_ACTION_RECEIVE_PLATFORM_INFO);
                    intent.putExtra(ShareConfig.PLATFORM_KEY_TYPE, "wechat");
                    intent.putExtra(ShareConfig.PLATFORM_KEY_CODE, code);

                    // A local broadcast reaches only receivers registered in this app's process
                    // for this action.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    ToastShowUtil.showSmartisanToast(this, "授权成功", Toast.LENGTH_LONG);
                    mWXEntryHandler.sendEmptyMessage(WXEntryHandler.FINISH_ACTIVITY);

                } else {
                    ToastShowUtil.showSmartisanToast(this, "未知的类型返回", Toast.LENGTH_LONG);
                    mWXEntryHandler.sendEmptyMessage(WXEntryHandler.FINISH_ACTIVITY);
                }
                break;

            default:
                // Any other error code is shown as its raw number.
                ToastShowUtil.showSmartisanToast(this, "异常代码 ： " + baseResp.errCode, Toast.LENGTH_LONG);
                mWXEntryHandler.sendEmptyMessage(WXEntryHandler.FINISH_ACTIVITY);

                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private class WXEntryHandler extends Handler {
        /**
         * This is the only message the handler acts on; any other what value is ignored.
         */
        private static final int FINISH_ACTIVITY = 0x01;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FINISH_ACTIVITY:
                    finish();
                    break;
            }
        }
    }

}
