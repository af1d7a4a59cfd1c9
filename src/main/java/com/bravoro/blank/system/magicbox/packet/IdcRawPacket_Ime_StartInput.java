/*
 * Magic-box packet for service ID 10600 that carries an input-method start request: input type,
 * options, action id, and three strings (action label, hint, extra text). It moves these fields to
 * and from a ByteBuffer through PacketCodec, and to and from an Android Parcel, in the same fixed
 * order in both forms. getLength has to match the bytes that encodeParams writes.
 */
package com.bravoro.blank.system.magicbox.packet;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bravoro.blank.system.magicbox.PacketCodec;

import java.nio.ByteBuffer;

public class IdcRawPacket_Ime_StartInput extends MagicBoxPacket implements Parcelable {

    private int inputType;
    private int options;
    private int actionId;
    private String actionLabel;
    private String hint;
    private String extraText;

    /**
     * 构造函数, 设置服务 ID.
     */
    public IdcRawPacket_Ime_StartInput() {
        super(10600);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a change to one must be
     * made in the other too.
     */
    private IdcRawPacket_Ime_StartInput(Parcel source){
        this.inputType = source.readInt();
        this.options = source.readInt();
        this.actionId = source.readInt();
        this.actionLabel = source.readString();
        this.hint = source.readString();
        this.extraText = source.readString();
    }

    @Override
    public final boolean decodeParams(ByteBuffer buffer) {
        // Wire order is three ints followed by actionLabel, hint and extraText, the same order
        // encodeParams uses.
        this.inputType = buffer.getInt();
        this.options = buffer.getInt();
        this.actionId = buffer.getInt();
        this.actionLabel = PacketCodec.readString(buffer);
        this.hint = PacketCodec.readString(buffer);
        this.extraText = PacketCodec.readString(buffer);
        Log.d("magic", "IdcRawPacket_Ime_StartInput->param_decode: " + describe());

        // Returns true whenever decoding finishes; a buffer that is too short makes
        // ByteBuffer.getInt throw BufferUnderflowException instead of returning false.
        return true;
    }

    @Override
    public final void encodeParams(ByteBuffer buffer) {
        buffer.putInt(this.inputType);
        buffer.putInt(this.options);
        buffer.putInt(this.actionId);

        PacketCodec.writeString(this.actionLabel, buffer);
        PacketCodec.writeString(this.hint, buffer);
        PacketCodec.writeString(this.extraText, buffer);
    }

    @Override
    public final int getLength() {
        // Counts 12 bytes for the three 4-byte ints plus PacketCodec's size for each string. For
        // example, if the strings need 6, 4 and 4 bytes, the total is 26.
        return 4 * 3 + PacketCodec.getStringLength(this.actionLabel)
                + PacketCodec.getStringLength(this.hint)
                + PacketCodec.getStringLength(this.extraText);
    }

    @Override
    public final void reset() {
    }

    @Override
    public final String describe() {
        // extraText is left out of this text.
        return "inputType=0x" + Integer.toHexString(this.inputType)
                + ", options=0x" + Integer.toHexString(this.options)
                + ", action id: " + this.actionId + ", action lable: "
                + this.actionLabel + ", hint: " + this.hint;
    }


    /**
     * Rebuilds a packet through the private Parcel constructor, which reads the same field order.
     */
    public static final Creator<IdcRawPacket_Ime_StartInput> CREATOR = new Creator<IdcRawPacket_Ime_StartInput>() {
        public IdcRawPacket_Ime_StartInput createFromParcel(Parcel source){
            return new IdcRawPacket_Ime_StartInput(source);
        }

        public IdcRawPacket_Ime_StartInput[] newArray(int size) {
            return new IdcRawPacket_Ime_StartInput[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int flgs){
        pc.writeInt(this.inputType);
        pc.writeInt(this.options);
        pc.writeInt(this.actionId);
        pc.writeString(this.actionLabel);
        pc.writeString(this.hint);
        pc.writeString(this.extraText);
    }
}
