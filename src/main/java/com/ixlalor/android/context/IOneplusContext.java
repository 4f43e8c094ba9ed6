/*
 * Callers get a plain Object and must cast it themselves.
 */
package com.ixlalor.android.context;

/**
 * What the framework asks for an extension: the registered instance for a type, or null.
 */
public interface IOneplusContext {
    Object queryInterface(EType type);
}
