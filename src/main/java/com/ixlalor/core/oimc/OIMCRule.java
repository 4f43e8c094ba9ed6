/*
 * Pairs a mode name with a function name as an immutable value. Equality and hashing use both
 * fields, so two separately built rules with the same names match each other in sets, maps and
 * removal calls.
 */
package com.ixlalor.core.oimc;

import java.util.Objects;

/**
 * A rule of OIMC: the mode it reacts to (an OIMCMode name) and the function it drives (an
 * OIMCFunction name, which is also the handle of the function's remote action).
 */
public class OIMCRule {

    private final String mMode;
    private final String mFunction;

    public OIMCRule(String mode, String function) {
        mMode = mode;
        mFunction = function;
    }

    public String getMode() {
        return mMode;
    }

    public String getFunction() {
        return mFunction;
    }

    /**
     * Rules with the same mode and function are equal, so removeFuncRule with an equal new rule
     * removes the one added before.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OIMCRule)) {
            return false;
        }
        OIMCRule other = (OIMCRule) o;
        // Objects.equals lets either field be null: two rules with a null mode and the same
        // function are equal.
        return Objects.equals(mMode, other.mMode) && Objects.equals(mFunction, other.mFunction);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so hashCode stays consistent with it and rules
        // work as HashMap or HashSet keys.
        return Objects.hash(mMode, mFunction);
    }
}
