/*
 * Scrolls one bullet-comment item across a parent, from the parent's right edge until it is fully
 * off the left edge, at a fixed speed, then removes it so the holder can be reused. show() styles
 * and adds the view, measures it, derives the duration from the travel distance and starts a
 * ValueAnimator. The update listener moves the view and reports the row number through the
 * callback once the item's trailing edge has left enough room for another item. The end listener
 * detaches the view and sets idle, so callers should only call show() on a holder whose isIdle()
 * is true.
 */
package com.quaratra.wawaji.custom.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.DanMuBean;
import com.quaratra.wawaji.interfaces.CommonCallback;
import com.quaratra.wawaji.utils.DpUtil;
import com.quaratra.wawaji.utils.FontUtil;
import com.quaratra.wawaji.utils.TextRender;

public class DanmuHolder {

    /**
     * Shared by all holders; linear timing keeps the on-screen speed equal to SPEED for the whole
     * run.
     */
    private static Interpolator sInterpolator;
    static {
        sInterpolator = new LinearInterpolator();
    }
    private static final float SPEED = 0.2f;//像素/毫秒
    private static final int MARGIN_TOP = DpUtil.dp2px(15);//距离最上边的外边距
    private static final int SPACE = DpUtil.dp2px(20);//行与行的间隔
    private TextView mContent;
    private View mView;
    private ViewGroup mParent;
    private int mWidth;//单行显示的tiew的宽度
    private int mStartX;//动画起始位置
    private boolean canNext;//下一个动画可执行的标志
    private boolean idle;//holder状态是否空闲
    private int mLineNum;//holder位于第几行
    private CommonCallback<Integer> mNextCallback;//下个动画可进行的回调


    public DanmuHolder(ViewGroup parent,CommonCallback<Integer> nextCallback) {
        idle=true;
        mParent=parent;
        mView = LayoutInflater.from(App.getInstance()).inflate(R.layout.view_anim_danmu, parent, false);
        mContent = (TextView) mView.findViewById(R.id.content);
        // Read once here, so the start position is the parent's width at construction time; a
        // parent not yet laid out gives 0.
        mStartX = mParent.getWidth();
        this.mNextCallback=nextCallback;
    }


    /**
     * 出现动画
     *
     */
    public void show(DanMuBean bean,int lineNum) {
        int action=bean.getAction();
        if(action==0||action==1) {
            mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }else {
            mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        mContent.setTypeface(FontUtil.getInstance().getTypeface());
        mContent.setText(TextRender.createDanmu(bean));
        mParent.addView(mView);
        // Measure specs of 0 are UNSPECIFIED, so the width is the text's natural single-line width
        // rather than one limited by the parent.
        mView.measure(0,0);
        mWidth=mView.getMeasuredWidth();
        // The distance travelled is the start X plus the view's own width; e.g. a 1080 px parent
        // and 300 px text give 1380 / 0.2 = 6900 ms.
        int duration=(int)((mStartX+mWidth)/SPEED);//动画速度一直不变，时间可根据长度相应变化
        canNext=false;
        idle=false;
        mLineNum=lineNum;
        // Row 2, for example, sits at 15 dp + 2 × 20 dp = 55 dp from the top.
        mView.setY(MARGIN_TOP+SPACE*lineNum);

        ValueAnimator animator=ValueAnimator.ofFloat(mStartX,-mWidth);
        animator.addUpdateListener(mUpdateListener);
        animator.setInterpolator(sInterpolator);
        animator.setDuration(duration);
        animator.addListener(mAnimatorListener);
        animator.start();

    }


    private ValueAnimator.AnimatorUpdateListener mUpdateListener=new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float val=(Float)animation.getAnimatedValue();
            mView.setX(val);
            // Fires at most once per show, when the right edge (val + mWidth) is at least 30 px
            // left of the start; with 1080 and 300 this is val <= 750.
            if(!canNext&&val<=(mStartX-mWidth-30)){
                ///当该条弹幕显示到可以下条弹幕显示时，存在下一条的时候，执行下一条的动画
                canNext=true;
                if(mNextCallback!=null){
                    mNextCallback.callback(mLineNum);
                }
            }
        }
    };


    private AnimatorListenerAdapter mAnimatorListener=new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            mParent.removeView(mView);
            idle=true;
        }

    };

    public boolean isIdle() {
        return idle;
    }


}
