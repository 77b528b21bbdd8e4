package com.quaratra.wawaji.activity;

import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.ConfigBean;
import com.quaratra.wawaji.utils.DpUtil;
import com.quaratra.wawaji.utils.L;
import com.quaratra.wawaji.utils.ScreenDimenUtil;
import com.quaratra.wawaji.utils.SharedSdkUitl;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;

public class WebActivity extends AbsActivity {
    /**
     * Intent extra key for the address to open; main reads it once into mUrl.
     */
    public static final String URL="url";
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mUrl;
    private LinearLayout mRootView;
    private View mDecorView;
    private int mContentViewHeight;//contentView的高
    private Rect mRect;
    private int mStatusBarHeight;//状态栏高
    /**
     * Set when a keyboard height above zero is seen, so a hide is acted on only after a show.
     */
    private boolean mSoftInputShowed;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    /**
     * Last visible height handled by the layout listener; it starts at 0, so the first layout pass
     * always gets through the change check.
     */
    private int mVisibleHeight;
    /**
     * Screen height less 65dp; onSoftInputShow subtracts the keyboard height from it.
     */
    private int mContentHeight;
    /**
     * Result of need(), kept so onDestroy removes the layout listener only when main added it.
     */
    private boolean isNeed;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void main() {
        mUrl=getIntent().getStringExtra(URL);
        L.e("H5--->"+mUrl);
        mRootView=(LinearLayout)findViewById(R.id.rootView);
        mProgressBar=(ProgressBar)findViewById(R.id.progressbar);
        // The WebView is created here rather than in the layout, and onDestroy removes it from
        // mRootView before destroying it.
        mWebView=new WebView(mContext);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        mRootView.addView(mWebView);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.e("H5-------->"+url);
                if(url.startsWith("share://wechat")){
                    share("wx");
                }else if(url.startsWith("share://friends")){
                    share("wchat");
                }else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setTitle(view.getTitle());
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower progress shows it again for the next page.
                if(newProgress==100){
                    mProgressBar.setVisibility(View.GONE);
                }else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }

            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        // Only agent pages get the keyboard listener (see need); initOnGlobalLayoutListener must
        // run before addLayoutListener because it creates the listener that gets registered.
        isNeed=need();
        if(isNeed){
            initOnGlobalLayoutListener();
            addLayoutListener();
        }
    }

    private boolean canGoBack(){
        return mWebView.canGoBack();
    }
    @Override
    public void onBackPressed() {
        if(canGoBack()){
            mWebView.goBack();
        }else {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the listener on the shared SharedSdkUitl instance, which pairs with the
        // mShareListener passed in share().
        SharedSdkUitl.getInstance().releaseShareListener();
        if(isNeed){
            removeLayoutListener();
        }
        mRootView.removeView(mWebView);
        mWebView.destroy();
    }

    private void share(String type){
        // The shared link is invite_siteurl with the current uid appended; title and description
        // come from the app config and the image is the user's avatar.
        ConfigBean config=App.getInstance().getConfigBean();
        SharedSdkUitl.getInstance().share(type,config.getInvite_title(),config.getInvite_des(),App.getInstance().getUserBean().getAvatar(),config.getInvite_siteurl()+App.getInstance().getUid(),mShareListener);
    }

    /**
     * Reports the share outcome as a toast for success, error or cancel.
     */
    private SharedSdkUitl.ShareListener mShareListener=new SharedSdkUitl.ShareListener(){

        @Override
        public void onSuccess(Platform platform) {
            ToastUtil.show(WordUtil.getString(R.string.share_success));
        }

        @Override
        public void onError(Platform platform) {
            ToastUtil.show(WordUtil.getString(R.string.share_error));
        }

        @Override
        public void onCancel(Platform platform) {
            ToastUtil.show(WordUtil.getString(R.string.share_cancel));
        }
    };

    private void initOnGlobalLayoutListener() {
        // The screen height serves as the full content height: the keyboard counts as open
        // whenever the visible frame plus the status bar falls below it.
        mStatusBarHeight = ScreenDimenUtil.getInstance().getStatusBarHeight();
        mDecorView = getWindow().getDecorView();
        mContentViewHeight = ScreenDimenUtil.getInstance().getScreenHeight();
        mContentHeight = mContentViewHeight - DpUtil.dp2px(65);
        mRect = new Rect();
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前界面可视部分
                mDecorView.getWindowVisibleDisplayFrame(mRect);
                //可视高度加上状态栏高度
                int visibleHeight = mRect.height() + mStatusBarHeight;
                // Example: screen 1920px, status bar 60px and visible frame 1100px give
                // visibleHeight 1160 and softInputHeight 760, so onSoftInputShow(760) runs. When
                // visibleHeight returns to 1920, softInputHeight is 0 and, because a show was
                // recorded, the WebView is restored.
                if (mVisibleHeight != visibleHeight) {
                    mVisibleHeight = visibleHeight;
                    L.e("onGlobalLayout-----mVisibleHeight----->" + mVisibleHeight);
                    int softInputHeight = mContentViewHeight - mVisibleHeight;
                    if (softInputHeight > 0) {
                        mSoftInputShowed = true;
                        L.e("onGlobalLayout-------->软键盘弹出");
                        onSoftInputShow(softInputHeight);
                    } else if (mSoftInputShowed) {
                        L.e("onGlobalLayout-------->软键盘收回");
                        onSoftInputHide();
                        mSoftInputShowed = false;
                    }
                }
            }
        };
    }

    private void onSoftInputShow(int softInputHeight) {
        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        // The WebView height becomes the screen height less 65dp less the keyboard height.
        params.height = mContentHeight - softInputHeight;
        mWebView.setLayoutParams(params);
    }

    private void onSoftInputHide() {
        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        // Restores the full height that main gave the WebView.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mWebView.setLayoutParams(params);
    }

    private void addLayoutListener() {
        // Registered on the root's view tree observer; removeLayoutListener must pass this same
        // mOnGlobalLayoutListener instance to unregister it.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        L.e("onGlobalLayout-----添加onGlobalLayout--->");
    }

    public void removeLayoutListener() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        L.e("onGlobalLayout-----移除onGlobalLayout--->");
    }

    private boolean need(){
        // Returns true only when query parameters m and a both equal agent, ignoring case, as in
        // ?m=Agent&a=agent; a missing parameter is null, and equalsIgnoreCase treats that as no
        // match.
        Uri uri=Uri.parse(mUrl);
        String mode=uri.getQueryParameter("m");
        if("agent".equalsIgnoreCase(mode)){
            String action=uri.getQueryParameter("a");
            if("agent".equalsIgnoreCase(action)){
                return true;
            }
        }
        return false;
    }
}
