package com.torriria.savorphone.infovo;

/**
 * A photo of the phone; checked marks it chosen for a slideshow.
 */
public class ModelPic extends BasePrepareInfo {

    private static final long serialVersionUID = 1866263420947163302L;
    private String assetpath;
    private boolean checked;

    public String getAssetpath() {
        return assetpath;
    }

    public void setAssetpath(String assetpath) {
        this.assetpath = assetpath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
