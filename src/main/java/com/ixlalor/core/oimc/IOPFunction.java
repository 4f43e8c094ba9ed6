/*
 * Three operations, each taking an untyped argument and returning an int code.
 */
package com.ixlalor.core.oimc;

/**
 * Interface of OPFunction
 *
 */

public interface IOPFunction {

    public int start(Object arg);
    public int stop(Object arg);
    public int config(Object arg);

}
