package com;

/**
 * Flags and index arrays for a level trigger. All flags start false, and the arrays and cameraPosition
 * start null.
 */
public class ParticleState {
    public boolean active = false;
    public boolean shared = false;
    public boolean reversed;
    public boolean rendering;
    public boolean scaled;
    public boolean looping;
    public boolean held = false;
    public int[] indexA;
    public int[] indexB;
    public int[] offsets;
    public Vector3 cameraPosition;
    public int total;

    public ParticleState() {
        this.rendering = false;
        this.scaled = false;
        this.looping = false;
        this.reversed = false;
    }
}
