/*
 * Immutable task page parameters passed as a Parcelable, for example from an intent extra into
 * fragment arguments.
 */
package com.renrimex.blockchain.model.bean.params;

import android.os.Parcel;
import android.os.Parcelable;

public class PageParams implements Parcelable {

    private final int taskProductId;
    private final int taskType;
    private final String requestId;
    private final String requestToken;

    public PageParams(int taskProductId, int taskType, String requestId, String requestToken) {
        this.taskProductId = taskProductId;
        this.taskType = taskType;
        this.requestId = requestId;
        this.requestToken = requestToken;
    }

    public int getTaskProductId() { return taskProductId; }
    public int getTaskType() { return taskType; }
    public String getRequestId() { return requestId; }
    public String getRequestToken() { return requestToken; }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: two ints, then two
        // strings.
        dest.writeInt(taskProductId);
        dest.writeInt(taskType);
        dest.writeString(requestId);
        dest.writeString(requestToken);
    }

    public static final Creator<PageParams> CREATOR = new Creator<PageParams>() {
        @Override
        public PageParams createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order:
            // taskProductId, taskType, requestId, requestToken.
            return new PageParams(in.readInt(), in.readInt(), in.readString(), in.readString());
        }

        @Override
        public PageParams[] newArray(int size) {
            // An unfilled array, as the Parcelable contract requires for typed array reads.
            return new PageParams[size];
        }
    };
}
