/*
 * Seek response type that adds only its own serialVersionUID to BaseResponse.
 */
package com.torriria.savorphone.net.bean;

public class SeekResponseVo extends BaseResponse {

    private static final long serialVersionUID = 2297653397416862723L;

}
