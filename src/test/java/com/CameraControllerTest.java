/*
 * Rolls an M3G camera 90 degrees about its view axis and checks the forward, up and right vectors
 * a CameraController reads from it.
 */
package com;

import static org.junit.Assert.assertEquals;

import javax.microedition.m3g.Camera;

import org.junit.Test;

public class CameraControllerTest {

    @Test
    public void aCameraRolledAboutItsViewAxisTurnsUpAndRight() {
        Camera camera = new Camera();
        // Up (0,1,0) turns to (-1,0,0), and right (1,0,0) turns to (0,1,0).
        camera.setOrientation(90, 0, 0, 1);
        CameraController view = new CameraController(camera);
        assertEquals(-1, view.forward.z, 1e-5);
        assertEquals(-1, view.up.x, 1e-5);
        assertEquals(1, view.right.y, 1e-5);
    }
}
