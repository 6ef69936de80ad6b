package com.jallenia.base.data.bean

/** The signed-in user as the server returns it on login. */
class LoginInfoBean(
    var token: String? = null,
    var nickname: String? = null,
    var headimgurl: String? = null,
    var mobile: String? = null,
    /** WeChat account id; empty while WeChat is not bound. */
    var openid: String? = null,
    var inviteCode: String? = null,
    /** 0: not a valid user. */
    var valid: Int = 1,
    /** The area id of the city the user chose last. */
    var chooseCityId: Int = 0,
    /** End of the paid membership (ms); 0: none. */
    var vipExpireTime: Long = 0
)
