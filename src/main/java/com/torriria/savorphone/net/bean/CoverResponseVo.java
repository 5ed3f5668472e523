/*
 * Response type for a cover call that adds no fields to BaseResponse.
 */
package com.torriria.savorphone.net.bean;

public class CoverResponseVo extends BaseResponse {
    private static final long serialVersionUID = 6247328424308458282L;

}
