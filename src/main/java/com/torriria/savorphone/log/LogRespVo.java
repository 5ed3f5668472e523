/*
 * Log response type that adds no members to BaseResponesVo.
 */
package com.torriria.savorphone.log;

import com.torriria.savorphone.platformvo.BaseResponesVo;

public class LogRespVo extends BaseResponesVo {
}
