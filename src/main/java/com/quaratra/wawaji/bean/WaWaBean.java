/*
 * One doll owned by the user, passed between components as a Parcelable. Besides fields such as
 * thumb, name, postage and coin_exchange, it carries a checked flag for selection in lists.
 * writeToParcel and the private Parcel constructor must handle fields in the same order, so a new
 * field has to go into both at the same position.
 */
package com.quaratra.wawaji.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WaWaBean implements Parcelable {

    private String id;
    private String thumb;
    private String name;
    private String doll_des;
    private String postage;
    private String datetime;
    private String coin_exchange;
    /**
     * Local selection state. It goes through the parcel as an int, 1 for true and 0 for false.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDoll_des() {
        return doll_des;
    }

    public void setDoll_des(String doll_des) {
        this.doll_des = doll_des;
    }

    public String getPostage() {
        return postage;
    }

    public void setPostage(String postage) {
        this.postage = postage;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getCoin_exchange() {
        return coin_exchange;
    }

    public void setCoin_exchange(String coin_exchange) {
        this.coin_exchange = coin_exchange;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public WaWaBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: seven strings, then the checked
     * int. Any mismatch would shift every field after it.
     */
    private WaWaBean(Parcel in) {
        id = in.readString();
        thumb = in.readString();
        name = in.readString();
        doll_des = in.readString();
        postage = in.readString();
        datetime = in.readString();
        coin_exchange = in.readString();
        checked = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(thumb);
        dest.writeString(name);
        dest.writeString(doll_des);
        dest.writeString(postage);
        dest.writeString(datetime);
        dest.writeString(coin_exchange);
        dest.writeInt(checked ? 1 : 0);
    }

    /**
     * Parcelable requires this field. createFromParcel hands off to the private constructor, and
     * newArray creates an array of nulls of the given size.
     */
    public static final Creator<WaWaBean> CREATOR = new Creator<WaWaBean>() {
        @Override
        public WaWaBean createFromParcel(Parcel in) {
            return new WaWaBean(in);
        }

        @Override
        public WaWaBean[] newArray(int size) {
            return new WaWaBean[size];
        }
    };
}
