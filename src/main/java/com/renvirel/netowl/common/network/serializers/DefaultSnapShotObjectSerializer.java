/*
 * Writes and reads a DefaultSnapShotObject as a fixed sequence: the type int, the id, the
 * position, the rotation and the owner int. It hands the id, vector and quaternion to whatever
 * serializers are registered for those classes, so readObject must consume the fields in exactly
 * the order writeObject produced them.
 */
package com.renvirel.netowl.common.network.serializers;

import com.renvirel.netowl.common.snapshot.DefaultSnapShotObject;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DefaultSnapShotObjectSerializer extends Serializer{
    @Override
    public DefaultSnapShotObject readObject(ByteBuffer data, Class clazz) throws IOException {
        // The order mirrors writeObject, with type first and owner last. Swapping any two reads
        // would misinterpret every later field.
        int type = data.getInt();
        SSOId ssoId = Serializer.getSerializer(SSOId.class).readObject(data, SSOId.class);
        Vector3f position = Serializer.getSerializer(Vector3f.class).readObject(data, Vector3f.class);
        Quaternion rotation = Serializer.getSerializer(Quaternion.class).readObject(data, Quaternion.class);
        int owner = data.getInt();
        // No constructor takes an owner, so it is restored afterwards. The decoded position and
        // rotation become the object's own references.
        DefaultSnapShotObject result = new DefaultSnapShotObject(position, rotation, type, ssoId);
        result.setOwnerId(owner);
        return result;
    }

    @Override
    public void writeObject(ByteBuffer buffer, Object object) throws IOException {
        // Throws ClassCastException if this serializer is ever handed another class.
        DefaultSnapShotObject defaultSSO = (DefaultSnapShotObject) object;
        
        buffer.putInt(defaultSSO.getType());
        Serializer.getSerializer(SSOId.class).writeObject(buffer, defaultSSO.getId());
        Serializer.getSerializer(Vector3f.class).writeObject(buffer, defaultSSO.getPosition());
        Serializer.getSerializer(Quaternion.class).writeObject(buffer, defaultSSO.getRotation());
        buffer.putInt(defaultSSO.getOwnerId());
    }
}
