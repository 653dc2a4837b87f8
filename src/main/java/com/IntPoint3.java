/*
 * Holds three public int coordinates, each starting at zero.
 */
package com;

class IntPoint3 {
    public int x = 0;
    public int y = 0;
    public int z = 0;

}
