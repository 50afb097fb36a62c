/*
 * Encodes an SSOId as a one-byte flag, then the client id only when it is present, then the object
 * id. For example, a server id with objectId 5 takes 1 + 8 = 9 bytes, and a client id takes 1 + 4
 * + 8 = 13.
 */
package com.renvirel.netowl.common.network.serializers;

import com.renvirel.netowl.common.snapshot.SSOId;
import com.jme3.network.serializing.Serializer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SSOIdSerializer extends Serializer {
    @Override
    public SSOId readObject(ByteBuffer data, Class clazz) throws IOException{
        Integer originId = null;
        // Any non-zero flag byte counts as present, though writeObject only ever emits 0 or 1.
        if(data.get() != 0){
            originId = data.getInt();
        }
        long objectId = data.getLong();
        return new SSOId(originId, objectId);
    }


    @Override
    public void writeObject(ByteBuffer buffer, Object object) throws IOException {
        SSOId ssoId = (SSOId)object;
        
        if(ssoId.clientId == null){
            buffer.put((byte)0);
        }else{
            buffer.put((byte)1);
            buffer.putInt(ssoId.clientId);
        }
        buffer.putLong(ssoId.objectId);
    } 
}
