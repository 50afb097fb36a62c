/*
 * Quad mesh painted a single colour by filling a per-vertex colour buffer. Both updateGeometry
 * overrides rebuild that buffer after the base class resizes the quad, so the colour survives
 * every resize.
 */
package com.renvirel.netowl.client.debug;

import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.shape.Quad;

public class ColorQuad extends Quad {
	private ColorRGBA color;
	
	public ColorQuad() {
		super();
	}

	public ColorQuad(float width, float height, ColorRGBA color) {
        if(color == null) {
            throw new NullArgumentException("color");
        }
        // The colour is stored before updateGeometry because updateColor reads it.
        this.color = color;
        updateGeometry(width, height);
    }

    public ColorQuad(float width, float height, boolean flipCoords, ColorRGBA color) {
        this.color = color;
        updateGeometry(width, height, flipCoords);
    }
    
    @Override
    public void updateGeometry(float width, float height) {
    	super.updateGeometry(width,  height);
    	updateColor();
    }
    
    @Override
    public void updateGeometry(float width, float height, boolean flipCoords) {
    	super.updateGeometry(width, height, flipCoords);
    	updateColor();
    }
    
    protected void updateColor() {
    	// Four vertices times four RGBA floats, with every vertex given the same colour.
    	float[] colorArray = new float[4*4];
        int colorIndex = 0;
        for(int i = 0; i < 4; i++) {
            colorArray[colorIndex++] = color.r;
            colorArray[colorIndex++] = color.g;
            colorArray[colorIndex++] = color.b;
            colorArray[colorIndex++] = color.a;
        }
        setBuffer(VertexBuffer.Type.Color, 4, colorArray);
    }
}
