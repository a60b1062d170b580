package com.hy.trading.base.network.bean

/**
 * 服务器返回的数据
 */
class ResponseBean(var code: Int = 0, var msg: String? = null, var data: Any? = null)
