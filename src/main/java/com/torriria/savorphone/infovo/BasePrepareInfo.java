/*
 * Gson writes these private fields as the JSON keys of the prepare request, together with the
 * fields of subclasses such as ModelVideo. Renaming a field therefore changes what the box
 * receives.
 */
package com.torriria.savorphone.infovo;

import java.io.Serializable;

/**
 * The "prepare" request to the TV box, posted as it is.
 */
public class BasePrepareInfo implements Serializable {

    private static final long serialVersionUID = -5209631894781725528L;
    private String function;
    private String action;
    private String assettype;
    private String asseturl;
    private String assetname;
    /**
     * Only asseturl and assetname have getters; the other fields are only set, so they can be
     * sent.
     */
    private int play;

    public void setFunction(String function) {
        this.function = function;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAssettype(String assettype) {
        this.assettype = assettype;
    }

    public String getAsseturl() {
        return asseturl;
    }

    public void setAsseturl(String asseturl) {
        this.asseturl = asseturl;
    }

    public String getAssetname() {
        return assetname;
    }

    public void setAssetname(String assetname) {
        this.assetname = assetname;
    }

    public void setPlay(int play) {
        this.play = play;
    }
}
