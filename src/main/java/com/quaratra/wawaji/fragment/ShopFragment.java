/*
 * Hosts a WebView that shows the points shop for the current user, and keeps the back button and
 * the host's bottom bar in step with where the page has gone. main builds the WebView and installs
 * a WebViewClient that rewrites and loads every link itself. For each link, that client decides
 * whether a global-layout listener should track the soft keyboard and shrink the WebView.
 * onPageFinished compares each finished URL with the start URL to tell the first page from deeper
 * ones. The page calls chooseCity through the JavaScript bridge and gets the picked address back
 * through a javascript: URL.
 */
package com.quaratra.wawaji.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.MainActivity;
import com.quaratra.wawaji.utils.AddressPickTask;
import com.quaratra.wawaji.utils.DpUtil;
import com.quaratra.wawaji.utils.L;
import com.quaratra.wawaji.utils.ScreenDimenUtil;

public class ShopFragment extends AbsFragment implements View.OnClickListener {

    private WebView mWebView;
    /**
     * True until the fragment is first shown; onHiddenChanged uses it so that, in that mode, the
     * start URL loads only once.
     */
    private boolean mFirstLoad;
    private String mUrl;
    private View mBtnBack;
    /**
     * Read from the "from" argument. With 1 the page loads at once and the back button shows from
     * the start. With 0 the fragment lives in MainActivity and shows or hides its bottom bar.
     */
    private int mFrom;
    /**
     * Only the first chooseCity seeds the picker from the location stored in App; later calls open
     * at the last picked address.
     */
    private boolean mFirstChooseCity = true;
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private int mStatusBarHeight;
    private int mContentViewHeight;
    /**
     * Screen height minus 65dp. While the keyboard is up, the WebView is set to this height minus
     * the keyboard height.
     */
    private int mContentHeight;
    private Rect mRect;
    private View mDecorView;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private boolean isNeed;
    private boolean mFirstPage;//WebView第一个页面
    private boolean mSoftInputShowed;
    /**
     * The last visible height seen by the layout listener. It starts at 0, so the first callback
     * always counts as a change.
     */
    private int mVisibleHeight;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void main() {
        initOnGlobalLayoutListener();
        // The uid and token from App go in the query; android=1 matches the flag that
        // shouldOverrideUrlLoading adds to other links.
        mUrl = "https://app.host.example/index.php?g=appapi&m=shopscore&a=index&android=1&uid=" + App.getInstance().getUid() + "&token=" + App.getInstance().getToken();
        mFirstLoad = true;
        mFirstPage = true;
        mBtnBack = mRootView.findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        // getArguments must not be null here; a missing "from" key reads as 0.
        mFrom = getArguments().getInt("from");
        if (mFrom == 1) {
            mBtnBack.setVisibility(View.VISIBLE);
        }
        LinearLayout root = mRootView.findViewById(R.id.root);
        // The WebView is built in code and added to root, which lets onDestroy detach it from its
        // parent before destroying it.
        mWebView = new WebView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        root.addView(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links get the flag once, in the query, ahead of any fragment.
                Uri uri = Uri.parse(url);
                String cUrl = url;
                if (url.startsWith("http") && uri.getQueryParameter("android") == null) {
                    cUrl = uri.buildUpon().appendQueryParameter("android", "1").build().toString();
                }
                L.e("ShopFragment----h5--->" + cUrl);
                view.loadUrl(cUrl);
                // Only shop detail pages (see need) get the keyboard listener. Every other link
                // removes it, so leaving a detail page also stops the resizing.
                isNeed = need(cUrl);
                if (isNeed) {
                    addLayoutListener();
                } else {
                    removeLayoutListener();
                }
                // Returns true because loadUrl above has already started the load, so the WebView
                // must not load the link again.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any URL other than the start one marks a deeper page. Coming back to the start
                // URL after a deeper page reloads it once; mFirstPage is set true right after, so
                // the reload's own finish does not reload again.
                if (!mUrl.equals(url)) {
                    mFirstPage = false;
                } else {
                    if (!mFirstPage) {
                        mWebView.reload();
                    }
                    mFirstPage = true;
                }
                // Only mode 0 touches the bottom bar, and it casts mContext to MainActivity, so
                // that mode needs that host.
                if (mFrom == 0) {
                    if (mFirstPage) {
                        if (mBtnBack.getVisibility() == View.VISIBLE) {
                            mBtnBack.setVisibility(View.INVISIBLE);
                        }
                        ((MainActivity) mContext).showBottom();

                    } else {
                        if (mBtnBack.getVisibility() != View.VISIBLE) {
                            mBtnBack.setVisibility(View.VISIBLE);
                        }
                        ((MainActivity) mContext).hideBottom();
                    }
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page script can call this fragment's @JavascriptInterface methods, here chooseCity,
        // under the name "android".
        mWebView.addJavascriptInterface(this, "android");//给h5设置交互接口
        // Mode 0 waits for onHiddenChanged to show the fragment before loading.
        if (mFrom == 1) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mFirstLoad) {
            mWebView.loadUrl(mUrl);
            mFirstLoad = false;
        }
    }

    @Override
    public void onClick(View v) {
        // The back button walks the WebView history first and only hands back to the activity once
        // there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            getActivity().onBackPressed();
        }
    }

    @JavascriptInterface
    public void chooseCity() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bridge calls arrive off the UI thread, which is why the picker is built inside
                // runOnUiThread.
                AddressPickTask task = new AddressPickTask((Activity) mContext);
                task.setHideProvince(false);
                task.setHideCounty(false);
                task.setCallback(new AddressPickTask.Callback() {
                    @Override
                    public void onAddressInitFailed() {
                    }

                    @Override
                    public void onAddressPicked(Province province, City city, County county) {
                        // The picked names are kept so the next chooseCity opens at this address.
                        // They are then joined without separators and passed to the page's
                        // androidChooseCity function.
                        mProvince = province.getAreaName();
                        mCity = city.getAreaName();
                        mDistrict = county.getAreaName();
                        L.e("ShopFragment------->" + mProvince + mCity + mDistrict);
                        mWebView.loadUrl("javascript:androidChooseCity('" + mProvince + mCity + mDistrict + "')");
                    }
                });
                // The first call seeds from App, and each empty part falls back to a fixed
                // default.
                if (mFirstChooseCity) {
                    mFirstChooseCity = false;
                    mProvince = App.getInstance().getProvince();
                    if (TextUtils.isEmpty(mProvince)) {
                        mProvince = "北京市";
                    }
                    mCity = App.getInstance().getCity();
                    if (TextUtils.isEmpty(mCity)) {
                        mCity = "北京市";
                    }
                    mDistrict = App.getInstance().getDistrict();
                    if (TextUtils.isEmpty(mDistrict)) {
                        mDistrict = "东城区";
                    }
                }
                // Opens the picker preselected at the held province, city and district.
                task.execute(mProvince, mCity, mDistrict);
            }
        });
    }

    private void initOnGlobalLayoutListener() {
        // The heights are measured once, when main starts, and the listener reuses them rather
        // than measuring again.
        mStatusBarHeight = ScreenDimenUtil.getInstance().getStatusBarHeight();
        mDecorView = ((Activity) mContext).getWindow().getDecorView();
        mContentViewHeight = ScreenDimenUtil.getInstance().getScreenHeight();
        mContentHeight = mContentViewHeight - DpUtil.dp2px(65);
        mRect = new Rect();
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mDecorView.getWindowVisibleDisplayFrame(mRect);
                // The keyboard height is the screen height minus this value. For example, screen
                // 1920, status bar 60 and frame height 1100 give 1160 visible and a 760 keyboard.
                int visibleHeight = mRect.height() + mStatusBarHeight;
                // Layout passes that leave the visible height unchanged are ignored.
                if (mVisibleHeight != visibleHeight) {
                    mVisibleHeight = visibleHeight;
                    L.e("onGlobalLayout-----mVisibleHeight----->" + mVisibleHeight);
                    int softInputHeight = mContentViewHeight - mVisibleHeight;
                    if (softInputHeight > 0) {//软键盘弹出
                        mSoftInputShowed = true;
                        L.e("onGlobalLayout-------->软键盘弹出");
                        onSoftInputShow(softInputHeight);
                    } else {
                        // A hide is reported only after a show, so a first layout without a
                        // keyboard changes nothing.
                        if (mSoftInputShowed) {
                            L.e("onGlobalLayout-------->软键盘收回");
                            onSoftInputHide();
                            mSoftInputShowed = false;
                        }
                    }
                }
            }
        };
    }

    private void onSoftInputShow(int softInputHeight) {
        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        // For example, with 65dp = 195px at 3x density, mContentHeight is 1725; a 760 keyboard
        // makes the WebView 965 tall.
        params.height = mContentHeight - softInputHeight;
        mWebView.setLayoutParams(params);
    }

    private void onSoftInputHide() {
        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        // Gives the WebView back its full height in root.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mWebView.setLayoutParams(params);
    }

    private void addLayoutListener() {
        // Removed first, so a second detail page does not add it twice.
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        L.e("onGlobalLayout-----添加onGlobalLayout--->");

    }

    /**
     * Also called for every link that is not a detail page, to stop the resizing.
     */
    public void removeLayoutListener() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        L.e("onGlobalLayout-----移除onGlobalLayout--->");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The root view is detached by now, so the listener is removed from the window's observer.
        mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
    }

    /**
     * 根据url判断当前页面可见高度是否需要跟随软键盘高度变化
     */
    private boolean need(String url) {
        // Query parameters are read only from hierarchical URIs, since getQueryParameter throws on
        // opaque ones such as "mailto:x".
        Uri uri = Uri.parse(url);
        String m = uri.isHierarchical() ? uri.getQueryParameter("m") : null;
        // The match ignores case: "?m=Shopscore&a=Detail" gives true, while the start page
        // "?m=shopscore&a=index" gives false.
        if ("Shopscore".equalsIgnoreCase(m)) {
            String a = uri.getQueryParameter("a");
            if ("detail".equalsIgnoreCase(a)) {
                return true;
            }
        }
        return false;
    }
}
