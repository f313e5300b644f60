package com.yd.kj.ebuy_e.to;

import com.fendabex.comlib.cache.UserInfoCacheL;
import com.yd.kj.ebuy_e.entity.UserInfoEntity;

/**
 * 用户信息
 */
public class UserInfoTo extends UserInfoEntity implements UserInfoCacheL.LoginDataI {
}
