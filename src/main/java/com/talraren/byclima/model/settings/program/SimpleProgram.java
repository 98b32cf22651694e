/*
 * An AbstractProgram that adds no fields of its own, only Parcelable support.
 */
package com.talraren.byclima.model.settings.program;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleProgram extends AbstractProgram {

    public SimpleProgram() {
    }

    /*************************** Parcelable Methods **********************************/

    private SimpleProgram(Parcel in) {
        // The whole parcel is handed to the parent, so its contents are exactly what
        // AbstractProgram writes.
        super(in);
    }

    public static final Parcelable.Creator<SimpleProgram> CREATOR = new Parcelable.Creator<SimpleProgram>() {
        @Override
        public SimpleProgram createFromParcel(Parcel in) {
            return new SimpleProgram(in);
        }

        @Override
        public SimpleProgram[] newArray(int size) {
            return new SimpleProgram[size];
        }
    };

}
