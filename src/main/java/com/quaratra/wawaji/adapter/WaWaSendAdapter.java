/*
 * Reuses the received-doll rows for dolls that are being sent. After the parent binds a row, this
 * adapter replaces the time text with the send time, sets the tip to the sending string and hides
 * the delete button.
 */
package com.quaratra.wawaji.adapter;

import android.content.Context;
import android.view.View;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.WaWaBean;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.List;

/**
 * 发货中的娃娃，用已收货的行，显示发货时间，没有删除
 */
public class WaWaSendAdapter extends WaWaReceivedAdapter {

    public WaWaSendAdapter(Context context, List<WaWaBean> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(Vh holder, int position, List<Object> payloads) {
        // The parent binding runs first so that these changes take effect, and holder.mBean is
        // read only after it.
        super.onBindViewHolder(holder, position, payloads);
        holder.time.setText(WordUtil.getString(R.string.wawa_send_time) + holder.mBean.getDatetime());
        holder.tip.setText(R.string.wawa_sending);
        holder.delete.setVisibility(View.GONE);
    }
}
