/*
 * Stand-in for the ad SDK's module data bean (what AdModuleInfoBean.getModuleDataItemBean returns): the
 * Facebook placement ids the module's ad came from.
 */
package com.evrotia.commerce.ad.bean;

public class ModuleDataItemBean {
    private final String[] mFbIds;

    public ModuleDataItemBean(String[] fbIds) {
        mFbIds = fbIds;
    }

    public String[] getFbIds() {
        return mFbIds;
    }
}
