/*
 * Builds chat-line text for the room: an entry notice with the user's nickname coloured yellow,
 * and danmu text passed through unchanged.
 */
package com.quaratra.wawaji.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.quaratra.wawaji.bean.DanMuBean;
import com.quaratra.wawaji.bean.UserBean;

public class TextRender {

    public static CharSequence createEnterRoom(UserBean bean) {
        SpannableStringBuilder builder = new SpannableStringBuilder(bean.getUser_nicename());
        // The span is set before the append and is exclusive at both ends, so it covers only the
        // nickname: for a 3-character name it spans 0 to 3 and the appended notice stays
        // uncoloured.
        builder.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder.append(" 进入了房间");
    }

    public static CharSequence createDanmu(DanMuBean bean) {
        return bean.getContent();
    }
}
