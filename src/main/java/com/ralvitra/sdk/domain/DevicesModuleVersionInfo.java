/*
 * Collects the module version entries queried for a module upgrade.
 */
package com.ralvitra.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能描述：模块升级时所查询的所有相关的模块版本信息类集合
 *
 */
public class DevicesModuleVersionInfo {
    private List<ModuleVersionInfo> mModuleVersionList = new ArrayList<ModuleVersionInfo>();

    /**
     * Null arguments are ignored; duplicates are kept, and entries stay in insertion order.
     */
    public void addModuleVersion(ModuleVersionInfo module) {
        if(module != null) {
            mModuleVersionList.add(module);
        }
    }
    
    public List<ModuleVersionInfo> getDevicesModuleVersionList() {
        return mModuleVersionList;
    }
}
