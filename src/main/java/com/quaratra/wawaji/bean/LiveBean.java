/*
 * Holds one room's data, mostly as strings plus four int fields, with a getter and setter for each
 * field. It implements Parcelable so a LiveBean can be written into a Parcel and rebuilt from it,
 * for example when put in an Intent or Bundle. writeToParcel and the private Parcel constructor
 * must handle the 22 fields in exactly the same order and with matching read and write types. The
 * CREATOR field is what Android uses to rebuild instances and arrays. The public no-argument
 * constructor lets code create an empty instance and fill it through the setters.
 */
package com.quaratra.wawaji.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveBean implements Parcelable {

    /**
     * Each of the eighteen String fields may be null; Parcel's writeString and readString carry
     * null through unchanged.
     */
    private String id;
    private String title;
    private String stream_one;
    private String stream_two;
    private String stream_three;
    private String coin;
    private String thumb;
    /**
     * The int fields default to 0 when never set and are written with writeInt, so they always
     * travel as plain numbers.
     */
    private int room_status;
    private String room_desc;
    private String orderno;
    private String machine_status;
    private String gametime;
    private String addtime;
    private String nums;
    private String fee;
    private String room_status_format;
    private String stream_info;
    private String room_id;
    private String device_id;
    private int duration;
    private int probability;
    private int number;

    public String getRoom_status_format() {
        return room_status_format;
    }

    public void setRoom_status_format(String room_status_format) {
        this.room_status_format = room_status_format;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStream_one() {
        return stream_one;
    }

    public void setStream_one(String stream_one) {
        this.stream_one = stream_one;
    }

    public String getStream_two() {
        return stream_two;
    }

    public void setStream_two(String stream_two) {
        this.stream_two = stream_two;
    }

    public String getStream_three() {
        return stream_three;
    }

    public void setStream_three(String stream_three) {
        this.stream_three = stream_three;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getRoom_status() {
        return room_status;
    }

    public void setRoom_status(int room_status) {
        this.room_status = room_status;
    }

    public String getRoom_desc() {
        return room_desc;
    }

    public void setRoom_desc(String room_desc) {
        this.room_desc = room_desc;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getMachine_status() {
        return machine_status;
    }

    public void setMachine_status(String machine_status) {
        this.machine_status = machine_status;
    }

    public String getGametime() {
        return gametime;
    }

    public void setGametime(String gametime) {
        this.gametime = gametime;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getStream_info() {
        return stream_info;
    }

    public void setStream_info(String stream_info) {
        this.stream_info = stream_info;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getProbability() {
        return probability;
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Creates an empty bean with all strings null and all ints 0, to be filled through the
     * setters.
     */
    public LiveBean() {

    }


    /**
     * Reads fields in the same order writeToParcel wrote them; moving or adding a field in only
     * one of the two methods would shift every later value into the wrong field.
     */
    private LiveBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        stream_one = in.readString();
        stream_two = in.readString();
        stream_three = in.readString();
        coin = in.readString();
        thumb = in.readString();
        // room_status is read with readInt because it is written with writeInt; using readString
        // here would desynchronize the rest of the Parcel.
        room_status = in.readInt();
        room_desc = in.readString();
        orderno = in.readString();
        machine_status = in.readString();
        gametime = in.readString();
        addtime = in.readString();
        nums = in.readString();
        fee = in.readString();
        room_status_format = in.readString();
        stream_info = in.readString();
        room_id = in.readString();
        device_id = in.readString();
        // The last three values are ints, matching the final three writeInt calls in
        // writeToParcel.
        duration = in.readInt();
        probability = in.readInt();
        number = in.readInt();
    }

    /**
     * Zero means the written data contains no file descriptors needing special handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in declaration order, the order the Parcel constructor expects; the flags
     * argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(stream_one);
        dest.writeString(stream_two);
        dest.writeString(stream_three);
        dest.writeString(coin);
        dest.writeString(thumb);
        dest.writeInt(room_status);
        dest.writeString(room_desc);
        dest.writeString(orderno);
        dest.writeString(machine_status);
        dest.writeString(gametime);
        dest.writeString(addtime);
        dest.writeString(nums);
        dest.writeString(fee);
        dest.writeString(room_status_format);
        dest.writeString(stream_info);
        dest.writeString(room_id);
        dest.writeString(device_id);
        dest.writeInt(duration);
        dest.writeInt(probability);
        dest.writeInt(number);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a LiveBean from a Parcel.
     */
    public static final Creator<LiveBean> CREATOR = new Creator<LiveBean>() {
        @Override
        public LiveBean createFromParcel(Parcel in) {
            return new LiveBean(in);
        }

        @Override
        public LiveBean[] newArray(int size) {
            // Returns an array of the requested size with every element null, for the framework to
            // fill.
            return new LiveBean[size];
        }
    };
}
