package com.renvirel.netowl.client.debug;

import com.jme3.math.ColorRGBA;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;

/**
 * Quad in the XY plane from (0,0) to (width,height), split at width*splitRatio: the left part is
 * colored colorA and the right part colorB. The parts have their own vertices, so the colors do
 * not blend.
 */
public class SplitQuad extends Mesh {
    
    public SplitQuad(float width, float height, float splitRatio, ColorRGBA colorA, ColorRGBA colorB) {
        super();
        float split = width*splitRatio;
        setBuffer(VertexBuffer.Type.Position, 3, new float[] {
            0,          0,          0,      //0  left part
            split,      0,          0,      //1
            split,      height,     0,      //2
            0,          height,     0,      //3
            split,      0,          0,      //4  right part
            width,      0,          0,      //5
            width,      height,     0,      //6
            split,      height,     0,      //7
        });

        setBuffer(VertexBuffer.Type.Normal, 3, new float[]{
            0,0,1,      0,0,1,      0,0,1,      0,0,1,      0,0,1,      0,0,1,      0,0,1,      0,0,1,
        });
        setBuffer(VertexBuffer.Type.Index, 3, new short[] { 0, 1, 2,    0, 2, 3,    4, 5, 6,    4, 6, 7, });

        // Vertices 0 to 3 take colorA and 4 to 7 colorB, one RGBA entry each.
        float[] colorArray = new float[8*4];
        int colorIndex = 0;
        for(int i = 0; i < 8; i++) {
            ColorRGBA color = i < 4 ? colorA : colorB;
            colorArray[colorIndex++] = color.r;
            colorArray[colorIndex++] = color.g;
            colorArray[colorIndex++] = color.b;
            colorArray[colorIndex++] = color.a;
        }
        setBuffer(VertexBuffer.Type.Color, 4, colorArray);

        updateBound();
    }
}
