package com;

/**
 * Flags and index arrays for a particle set. All flags start false, and the arrays and origin
 * start null.
 */
public class ParticleState {
    public boolean active = false;
    public boolean paused = false;
    public boolean reversed;
    public boolean rendering;
    public boolean scaled;
    public boolean looping;
    public boolean pickable = false;
    public int[] indexA;
    public int[] indexB;
    public int[] offsets;
    public Vector3 origin;
    public int total;

    public ParticleState() {
        this.rendering = false;
        this.scaled = false;
        this.looping = false;
        this.reversed = false;
    }
}
