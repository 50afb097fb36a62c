/*
 * Builds a flat seven-vertex arrow mesh pointing along +x in the z=0 plane, with a rectangular
 * shaft and a triangular head, coloured uniformly through per-vertex colours. The constructor and
 * any later resize both go through updateGeometry, which validates the ratios, rebuilds all four
 * buffers and recomputes the bound.
 */
package com.renvirel.netowl.client.debug;

import com.jme3.math.ColorRGBA;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;

public class ArrowMesh extends Mesh {
    private float width;
    private float height;
    private float headRatio;
    private float neckRatio;
    private ColorRGBA color;
    
    public ArrowMesh(float width, float height, float headRatio, float neckRatio, ColorRGBA color) {
        super();
        updateGeometry(width, height, headRatio, neckRatio, color);
    }
    
    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
    
    public void updateGeometry(float width, float height, float headRatio,  float neckRatio, ColorRGBA color) {
        // Ratios are fractions of the total size, so values outside 0..1 would put the neck or
        // head outside the arrow's box.
        if(headRatio < 0 || headRatio > 1) {
            throw new IllegalArgumentException("headRatio must be between 0 and 1 (both inclusive)");
        }
        if(neckRatio < 0 || neckRatio > 1) {
            throw new IllegalArgumentException("neckRatio must be between 0 and 1 (both inclusive)");
        }
        this.width = width;
        this.height = height;
        this.headRatio = headRatio;
        this.neckRatio = neckRatio;
        this.color = color;
        // Example with 15, 10, 0.4, 0.4: the neck is 4 tall and spans y 3..7, the head starts at x
        // 9 with corners at y 0 and 10, and the tip is at (15, 5).
        float neckHeight = height*neckRatio;
        float neckLength = width-width*headRatio;
        setBuffer(VertexBuffer.Type.Position, 3, new float[] { 
            0,                              (height-neckHeight)/2,                      0,                  //0  start of neck
            neckLength,                     (height-neckHeight)/2,                      0,                  //1  top of neck
            neckLength,                     0,                                          0,                  //2  edge of head (top) 
            width,                          height/2,                                   0,                  //3  arrow tip
            neckLength,                     height,                                     0,                  //4  edge of head (bottom)
            neckLength,                     (height-neckHeight)/2+neckHeight,           0,                  //5  bottom of neck
            0,                              (height-neckHeight)/2+neckHeight            , 0,                //6  end of neck (bottom)
        });

        setBuffer(VertexBuffer.Type.Normal, 3,       new float[]{
            0,0,1,      0,0,1,      0,0,1,      0,0,1,       0,0,1,      0,0,1,      0,0,1,
        });
        // Five triangles: 0-1-5 and 0-5-6 fill the shaft rectangle, while 1-2-3, 1-3-5 and 3-4-5
        // fill the head, reusing the neck corners 1 and 5.
        setBuffer(VertexBuffer.Type.Index,  3, new short[] { 0, 1, 5,    0,5,6,      1,2,3,      1,3,5,      3,4,5, }  );

        // One RGBA entry per vertex; the loop count comes from the array size, so that size must
        // match the seven vertices above.
        float[] colorArray = new float[7*4];
        int colorIndex = 0;
        for(int i = 0; i < colorArray.length/4; i++) {
            colorArray[colorIndex++] = color.r;
            colorArray[colorIndex++] = color.g;
            colorArray[colorIndex++] = color.b;
            colorArray[colorIndex++] = color.a;
        }
        setBuffer(VertexBuffer.Type.Color, 4, colorArray);

        // The bound is recomputed because the position buffer was replaced; without it the
        // bounding volume keeps the previous extent.
        updateBound();
    }
}
