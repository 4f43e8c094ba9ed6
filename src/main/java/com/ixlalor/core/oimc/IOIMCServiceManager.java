/*
 * Declares the manager operations: adding and removing rules with an int flag or globally, running
 * a rule globally, reporting a mode change with a status and a flag, and keeping remote actions
 * under a handle string.
 */
package com.ixlalor.core.oimc;

/**
 * Internal Interface to OIMCService manager
 *
 */

public interface IOIMCServiceManager {

    public void addFuncRule(OIMCRule rule, int flag);
    public void removeFuncRule(OIMCRule rule, int flag);
    public void addFuncRuleGlobal(OIMCRule rule);
    public void removeFuncRuleGlobal(OIMCRule rule);
    public void runRuleGlobal(OIMCRule rule);
    public void notifyModeChange(String mode, int status, int flag);
    public void registerRemoteAction(String actionhdl, IOIMCRemoteAction action);
    public void unRegisterRemoteAction(String actionhdl);
    public int getRemoteFuncStatus(String actionhdl);
    public String[] getRemoteFuncConfig(String actionhdl);

}
