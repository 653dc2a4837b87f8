/*
 * Holds two public boolean flags, both starting false, with no behavior.
 */
package com;

public class BoolPair {
    public boolean first = false;
    public boolean second = false;
}
