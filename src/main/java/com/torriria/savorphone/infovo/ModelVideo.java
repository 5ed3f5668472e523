/*
 * Prepare request for a phone video. Gson sends its own fields alongside those of BasePrepareInfo.
 */
package com.torriria.savorphone.infovo;

/**
 * A video of the phone; assetlength is in ms.
 */
public class ModelVideo extends BasePrepareInfo {

    private static final long serialVersionUID = -3593176102455860716L;
    /**
     * Only a setter exists, but the value is still sent with the prepare request.
     */
    private String assetpath;
    private String assetcover;
    /**
     * In ms; for example, 125000 is 2 min 5 s.
     */
    private long assetlength;

    public void setAssetpath(String assetpath) {
        this.assetpath = assetpath;
    }

    public String getAssetcover() {
        return assetcover;
    }

    public void setAssetcover(String assetcover) {
        this.assetcover = assetcover;
    }

    public long getAssetlength() {
        return assetlength;
    }

    public void setAssetlength(long assetlength) {
        this.assetlength = assetlength;
    }
}
