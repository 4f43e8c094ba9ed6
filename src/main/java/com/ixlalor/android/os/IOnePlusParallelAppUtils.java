/*
 * Contract of checks on users, content authorities and package names for parallel apps.
 */
package com.ixlalor.android.os;

/**
 * What the registry's ONEPLUS_OPPARALLELAPP entry offers: parallel-user, authority and package
 * decisions for cloned apps.
 */
public interface IOnePlusParallelAppUtils {
    /**
     * The three isParallelAuth overloads add, in turn, the caller's user id and then a checkSystem
     * flag to the tag and authority.
     */
    public boolean isParallelAuth(String tag, String auth);
    public boolean isParallelAuth(String tag, int callerUserId, String auth);
    public boolean isParallelAuth(String tag, int callerUserId, String auth, boolean checkSystem);
    public boolean isParallelUser(int userId);
    public boolean isPackageParallelNonWorkProfile(String packagename);
    public boolean isHiddenParallelPackage(String packagename);
    public boolean isBasicParallelApp(String pkgName);
}
