package com.bralario.jiu.bean

/**
 * The server settings, named after the Constant keys they are saved under.
 */
class VersionStatusBean {
    var check_status: Int = 0
    var rate: Int = 0
    var follow: Int = 0
    var insFollowName: String? = null
    var systemNotifyOpen: Boolean = false
    var systemNotify: String? = null
}
