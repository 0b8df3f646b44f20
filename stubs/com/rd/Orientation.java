// Stand-in for the page indicator library's orientation (com.romandanylyk:pageindicatorview is not served).
package com.rd;

public enum Orientation { HORIZONTAL, VERTICAL }
