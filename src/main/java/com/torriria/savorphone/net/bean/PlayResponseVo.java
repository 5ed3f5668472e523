/*
 * Play response type that adds only its own serialVersionUID to BaseResponse.
 */
package com.torriria.savorphone.net.bean;

public class PlayResponseVo extends BaseResponse {
    private static final long serialVersionUID = 8668910268394663695L;
}
