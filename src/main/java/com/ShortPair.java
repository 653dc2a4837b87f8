/*
 * Holds two package-visible short values, both starting at zero.
 */
package com;

class ShortPair {
    short first = 0;
    short second = 0;
}
