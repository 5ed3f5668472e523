/*
 * Abstract, serializable callback with one method, switch2Projection; the fixed serialVersionUID
 * keeps serialized instances compatible.
 */
package com.torriria.savorphone.interfaces;

import java.io.Serializable;

public abstract class SwitchInMainActivityImp implements Serializable {
    private static final long serialVersionUID = 2794965948262551938L;
    public abstract void switch2Projection();

}
