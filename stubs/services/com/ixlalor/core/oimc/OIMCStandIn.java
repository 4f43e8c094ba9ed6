package com.ixlalor.core.oimc;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the OIMC system service behind the ServiceManager name "oimc_service". It keeps the
 * rules and the registered remote actions (each relayed by an OIMCRemoteFunc), starts or stops the
 * remote actions of the matching rules on a mode change, and answers status and config from what
 * it last applied.
 */
public class OIMCStandIn extends IOIMCService.Stub {

    final Map<String, OIMCRemoteFunc> funcs = new HashMap<>();
    final List<Map.Entry<OIMCRule, Integer>> rules = new ArrayList<>();
    final List<OIMCRule> globalRules = new ArrayList<>();
    final Map<String, Integer> status = new HashMap<>();
    final Map<String, String[]> lastArgs = new HashMap<>();

    public synchronized void reset() {
        for (OIMCRemoteFunc func : funcs.values()) {
            func.unBindRemoteAction();
        }
        funcs.clear();
        rules.clear();
        globalRules.clear();
        status.clear();
        lastArgs.clear();
    }

    /** Starts or stops the rule's function with its mode as the argument; skipped when unregistered. */
    void apply(OIMCRule rule, int action) {
        OIMCRemoteFunc func = funcs.get(rule.getFunction());
        if (func == null) {
            return;
        }
        String[] args = new String[] { rule.getMode() };
        if (action == OIMCFunction.ACTION_START) {
            func.start(args);
        } else {
            func.stop(args);
        }
        status.put(rule.getFunction(), action);
        lastArgs.put(rule.getFunction(), args);
    }

    public synchronized void addFuncRule(OIMCRule rule, int flag) {
        if ((flag & (OIMCFunction.FLAG_ONESHOT | OIMCFunction.FLAG_REPEAT)) != 0) {
            rules.add(new SimpleEntry<>(rule, flag));
        }
    }

    public synchronized void removeFuncRule(OIMCRule rule, int flag) {
        rules.removeAll(Collections.singleton(new SimpleEntry<>(rule, flag)));
    }

    public synchronized void addFuncRuleGlobal(OIMCRule rule) {
        globalRules.add(rule);
    }

    public synchronized void removeFuncRuleGlobal(OIMCRule rule) {
        globalRules.remove(rule);
    }

    public synchronized void runRuleGlobal(OIMCRule rule) {
        apply(rule, OIMCFunction.ACTION_START);
    }

    public synchronized void notifyModeChange(String mode, int modeStatus, int flag) {
        int action;
        if (modeStatus == OIMCMode.MODE_ENTER) {
            action = OIMCFunction.ACTION_START;
        } else if (modeStatus == OIMCMode.MODE_EXIT) {
            action = OIMCFunction.ACTION_STOP;
        } else {
            return;
        }
        for (Iterator<Map.Entry<OIMCRule, Integer>> it = rules.iterator(); it.hasNext();) {
            Map.Entry<OIMCRule, Integer> entry = it.next();
            if (Objects.equals(entry.getKey().getMode(), mode)) {
                apply(entry.getKey(), action);
                if ((entry.getValue() & OIMCFunction.FLAG_ONESHOT) != 0) {
                    it.remove();
                }
            }
        }
        for (OIMCRule rule : globalRules) {
            if (Objects.equals(rule.getMode(), mode)) {
                apply(rule, action);
            }
        }
    }

    public synchronized void registerRemoteAction(String actionhdl, IOIMCRemoteAction action) {
        funcs.computeIfAbsent(actionhdl, k -> new OIMCRemoteFunc()).bindRemoteAction(action);
    }

    public synchronized void unRegisterRemoteAction(String actionhdl) {
        OIMCRemoteFunc func = funcs.remove(actionhdl);
        if (func != null) {
            func.unBindRemoteAction();
        }
        status.remove(actionhdl);
        lastArgs.remove(actionhdl);
    }

    public synchronized int getRemoteFuncStatus(String actionhdl) {
        return status.getOrDefault(actionhdl, OIMCFunction.ACTION_INVALID);
    }

    public synchronized String[] getRemoteFuncConfig(String actionhdl) {
        String[] args = lastArgs.get(actionhdl);
        return args == null ? null : args.clone();
    }
}
