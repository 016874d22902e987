/*
 * Holds two int choices that can be copied, compared, reset and passed through a Parcel. Only
 * layerIndex and textureIndex take part in copyFrom, differsFrom, reset and parcelling. seed
 * changes only through setSeed, so a copy or an unparcelled object starts with seed 0. counter is
 * one static source for seed values.
 */
package lib.image.edit.core.data.effect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/** The adjust panel's choices: the light layer index and the texture index (0 = none). */
public class EffectParams implements Parcelable {
    public int layerIndex;
    public int textureIndex;
    /** Changes each time the photo the choices apply to is replaced (taken from counter). */
    public int seed;
    /**
     * Static and atomic, so one sequence is shared by every instance and every thread.
     */
    public static final AtomicInteger counter = new AtomicInteger();

    public EffectParams() {
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    /**
     * Copies only the two choices; seed stays 0.
     */
    public EffectParams(EffectParams other) {
        copyFrom(other);
    }

    /**
     * Back to layer 0 and no texture; seed is kept.
     */
    public void reset() {
        layerIndex = 0;
        textureIndex = 0;
    }

    public void copyFrom(EffectParams other) {
        layerIndex = other.layerIndex;
        textureIndex = other.textureIndex;
    }

    /** True when other holds different choices. */
    public boolean differsFrom(EffectParams other) {
        return layerIndex != other.layerIndex || textureIndex != other.textureIndex;
    }

    /**
     * Reads in the order writeToParcel writes, layerIndex then textureIndex; changing the order on
     * one side only swaps the values.
     */
    protected EffectParams(Parcel in) {
        layerIndex = in.readInt();
        textureIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(layerIndex);
        dest.writeInt(textureIndex);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Parcelable requires this to rebuild instances; it calls the Parcel constructor.
     */
    public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
        @Override
        public EffectParams createFromParcel(Parcel in) {
            return new EffectParams(in);
        }

        @Override
        public EffectParams[] newArray(int size) {
            return new EffectParams[size];
        }
    };
}
