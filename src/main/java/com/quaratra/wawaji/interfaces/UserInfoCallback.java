/*
 * Callback that delivers a user bean together with that user's list of function entries.
 */
package com.quaratra.wawaji.interfaces;

import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.bean.UserFunctionBean;

import java.util.List;

public interface UserInfoCallback {
    void callback(UserBean userBean, List<UserFunctionBean> list);
}
