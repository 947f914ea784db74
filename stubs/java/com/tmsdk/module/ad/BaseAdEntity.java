// Stand-in for the TMSDK ad module's entity base class (the SDK can't be had here).
package com.tmsdk.module.ad;

public class BaseAdEntity {

    public String mUniqueKey;
}
