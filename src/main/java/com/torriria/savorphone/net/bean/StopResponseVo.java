/*
 * Stop response type that adds only its own serialVersionUID to BaseResponse.
 */
package com.torriria.savorphone.net.bean;

public class StopResponseVo extends BaseResponse {

    private static final long serialVersionUID = 5803189879602173824L;

}
