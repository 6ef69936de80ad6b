package com.jallenia.base.data.bean

/** Where and with which short-lived keys an image is uploaded. */
class OssConfigBean(
    var cname: String? = null,
    var accessKeyId: String? = null,
    var accessKeySecret: String? = null,
    var securityToken: String? = null
)
