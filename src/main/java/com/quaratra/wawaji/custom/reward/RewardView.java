/*
 * Vertical compound view for one reward day, with a coin tile on top and a day label below. XML
 * attributes give the initial coin, day text and received state, and onFinishInflate builds the
 * children from them. The setters later switch the tile between the unclaimed background with the
 * coin shown and the claimed background with the coin hidden.
 */
package com.quaratra.wawaji.custom.reward;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.utils.FontUtil;

public class RewardView extends LinearLayout {

    private Context mContext;
    private String mCoin;
    private String mDayText;
    private boolean mReceived;
    private float mScale;
    private View mContentView;
    private View mCoinImageView;//金额的图片和文字，领取后隐藏
    private TextView mCoinTextView;
    private TextView mDayTextView;
    private String mText;

    public RewardView(Context context) {
        this(context, null);
    }

    public RewardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the attributes once and recycles the array; the children are not built here, so the
     * setters work only after onFinishInflate, which runs when the view is inflated from XML.
     */
    public RewardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mScale = context.getResources().getDisplayMetrics().density;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RewardView);
        mText = typedArray.getString(R.styleable.RewardView_android_text);
        mCoin = typedArray.getString(R.styleable.RewardView_coin);
        mDayText = typedArray.getString(R.styleable.RewardView_text_day);
        mReceived = typedArray.getBoolean(R.styleable.RewardView_received, false);
        typedArray.recycle();
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.view_reward, this, false);
        mCoinImageView = mContentView.findViewById(R.id.img);
        mCoinTextView = (TextView) mContentView.findViewById(R.id.coin);

        if (!mReceived) {
            mCoinTextView.setText(mCoin);
            mContentView.setBackgroundResource(R.mipmap.bg_reward_1);
        } else {
            mCoinTextView.setText(mCoin);
            mContentView.setBackgroundResource(R.mipmap.bg_reward_2);
            // INVISIBLE rather than GONE keeps the coin's space, so a claimed tile stays the same
            // size as an unclaimed one.
            mCoinImageView.setVisibility(INVISIBLE);
            mCoinTextView.setVisibility(INVISIBLE);
        }

        addView(mContentView);
        // The label is built in code and added after the tile, so in the vertical layout it sits
        // below the tile, centred, with a 2 dp gap.
        mDayTextView = new TextView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, dp2px(2), 0, 0);
        mDayTextView.setLayoutParams(params);
        mDayTextView.setText(mDayText);
        mDayTextView.setTextColor(Color.WHITE);
        mDayTextView.setTypeface(FontUtil.getInstance().getTypeface());
        mDayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(mDayTextView);
    }

    /**
     * Rounds to the nearest pixel: with density 2.75, 2 dp gives 5.5 + 0.5 = 6 px instead of a
     * truncated 5.
     */
    private int dp2px(int dpVal) {
        return (int) (mScale * dpVal + 0.5f);
    }


    /**
     * Background and coin visibility always change together, matching the two states built in
     * onFinishInflate; visibility is written only when it differs.
     */
    public void setReceived(boolean received) {
        mReceived = received;
        if (!mReceived) {
            mContentView.setBackgroundResource(R.mipmap.bg_reward_1);
            if (mCoinImageView.getVisibility() != VISIBLE) {
                mCoinImageView.setVisibility(VISIBLE);
            }
            if (mCoinTextView.getVisibility() != VISIBLE) {
                mCoinTextView.setVisibility(VISIBLE);
            }
        } else {
            mContentView.setBackgroundResource(R.mipmap.bg_reward_2);
            if (mCoinImageView.getVisibility() == VISIBLE) {
                mCoinImageView.setVisibility(INVISIBLE);
            }
            if (mCoinTextView.getVisibility() == VISIBLE) {
                mCoinTextView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Updates the text even while the tile is claimed; the text stays hidden until
     * setReceived(false) is called.
     */
    public void setCoin(String coin) {
        mCoin = coin;
        mCoinTextView.setText(mCoin);
    }

    public void setDayText(String dayText) {
        mDayText = dayText;
        mDayTextView.setText(mDayText);
    }
}
