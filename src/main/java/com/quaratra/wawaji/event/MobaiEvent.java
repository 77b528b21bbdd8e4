/*
 * Event object carrying the user involved in a mobai action; the setter can replace that user
 * after the event is built.
 */
package com.quaratra.wawaji.event;

import com.quaratra.wawaji.bean.UserBean;

/**
 * 被膜拜
 */

public class MobaiEvent {

    private UserBean mUserBean;

    public MobaiEvent(UserBean userBean) {
        mUserBean = userBean;
    }

    public UserBean getUserBean() {
        return mUserBean;
    }

    public void setUserBean(UserBean userBean) {
        mUserBean = userBean;
    }
}
