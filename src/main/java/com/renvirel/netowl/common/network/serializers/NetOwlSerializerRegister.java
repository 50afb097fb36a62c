/*
 * Registers NetOwl's messages, input types and snapshot types with jME's Serializer. Classes that
 * need a hand-written byte layout get a custom serializer. Afterwards the configuration registers
 * its own classes. jME numbers registered classes in registration order, so client and server are
 * expected to run the same registrations in the same order.
 */
package com.renvirel.netowl.common.network.serializers;

import com.renvirel.netowl.common.NetOwlCommonsConfig;
import com.renvirel.netowl.common.input.ClientInputEventInfo;
import com.renvirel.netowl.common.input.InputEventStatusInfo;
import com.renvirel.netowl.common.input.MoveEvent;
import com.renvirel.netowl.common.network.NetOwlInputMessage;
import com.renvirel.netowl.common.network.NetOwlSnapShotMessage;
import com.renvirel.netowl.common.snapshot.DefaultSnapShot;
import com.renvirel.netowl.common.snapshot.DefaultSnapShotObject;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.util.NullArgumentException;
import com.jme3.math.Quaternion;
import com.jme3.network.serializing.Serializer;

/**
 * This register class registers all serializers of NetOwl objects.
 */
public class NetOwlSerializerRegister {

    public static void registerClasses(NetOwlCommonsConfig commonsConfig) {
        // The null check runs before anything is registered, so a missing config leaves no partial
        // registration behind.
        if (commonsConfig == null) throw new NullArgumentException("commonsConfig");

        // First register the default classes
        Serializer.registerClass(NetOwlInputMessage.class);
        Serializer.registerClass(ClientInputEventInfo.class);
        Serializer.registerClass(MoveEvent.class);
        Serializer.registerClass(NetOwlSnapShotMessage.class);
        // DefaultSnapShotSerializer and DefaultSnapShotObjectSerializer look up the SSOId and
        // Quaternion serializers at the moment they read or write. Those registrations therefore
        // only need to exist before the first snapshot is sent.
        Serializer.registerClass(DefaultSnapShot.class, new DefaultSnapShotSerializer());
        Serializer.registerClass(SSOId.class, new SSOIdSerializer());
        Serializer.registerClass(DefaultSnapShotObject.class, new DefaultSnapShotObjectSerializer());
        Serializer.registerClass(Quaternion.class, new QuaternionSerializer());
        Serializer.registerClass(InputEventStatusInfo.class, new InputEventStatusInfoSerializer());

        // Now register the custom classes
        commonsConfig.registerNetClasses();
    }
}
