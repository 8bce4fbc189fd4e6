/*
 * Parcelable holder for one live stream: the app and stream names, a media server id, progress,
 * one playback URL string for each protocol and transport variant, and a list of media tracks.
 * writeToParcel, the Parcel constructor and readFromParcel each walk the same field sequence, and
 * TracksDTO parcels each track in the same way, so an entity can cross process or Intent
 * boundaries and come back field for field.
 */
package com.lk.produce.function.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CameraLiveEntity implements Parcelable {

    public String app;
    public String flv;
    public String fmp4;
    public String hls;
    public String https_flv;
    public String https_fmp4;
    public String https_hls;
    public String https_ts;
    public String mediaServerId;
    /**
     * The only int among the top-level fields; it is written with writeInt and read with readInt
     * in the same position.
     */
    public int progress;
    public String rtc;
    public String rtcs;
    public String rtmp;
    public String rtsp;
    public String stream;
    /**
     * Track descriptions, parcelled as a typed list through TracksDTO.CREATOR.
     */
    public List<TracksDTO> tracks;
    public String ts;
    public String ws_flv;
    public String ws_fmp4;
    public String ws_hls;
    public String ws_ts;
    public String wss_flv;
    public String wss_fmp4;
    public String wss_hls;

    public CameraLiveEntity() {
    }

    /**
     * Refills an existing instance from a parcel. Its read sequence must match writeToParcel
     * exactly: every value is read by position, so if one line moves, every later field takes
     * another field's value.
     */
    public void readFromParcel(Parcel source) {
        app = source.readString();
        flv = source.readString();
        fmp4 = source.readString();
        hls = source.readString();
        https_flv = source.readString();
        https_fmp4 = source.readString();
        https_hls = source.readString();
        https_ts = source.readString();
        mediaServerId = source.readString();
        progress = source.readInt();
        rtc = source.readString();
        rtcs = source.readString();
        rtmp = source.readString();
        rtsp = source.readString();
        stream = source.readString();
        // Rebuilds the list with TracksDTO.CREATOR; a null list written by writeTypedList comes
        // back as null rather than as an empty list.
        tracks = source.createTypedArrayList(CameraLiveEntity.TracksDTO.CREATOR);
        ts = source.readString();
        ws_flv = source.readString();
        ws_fmp4 = source.readString();
        ws_hls = source.readString();
        ws_ts = source.readString();
        wss_flv = source.readString();
        wss_fmp4 = source.readString();
        wss_hls = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order defines the parcel layout: app, flv, fmp4, hls, the four https variants,
     * mediaServerId, progress, rtc through stream, tracks, ts, then the ws and wss variants. Any
     * added field must be placed at the same spot in both read paths.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app);
        dest.writeString(flv);
        dest.writeString(fmp4);
        dest.writeString(hls);
        dest.writeString(https_flv);
        dest.writeString(https_fmp4);
        dest.writeString(https_hls);
        dest.writeString(https_ts);
        dest.writeString(mediaServerId);
        dest.writeInt(progress);
        dest.writeString(rtc);
        dest.writeString(rtcs);
        dest.writeString(rtmp);
        dest.writeString(rtsp);
        dest.writeString(stream);
        // writeTypedList handles a null list by writing a marker that createTypedArrayList turns
        // back into null.
        dest.writeTypedList(tracks);
        dest.writeString(ts);
        dest.writeString(ws_flv);
        dest.writeString(ws_fmp4);
        dest.writeString(ws_hls);
        dest.writeString(ws_ts);
        dest.writeString(wss_flv);
        dest.writeString(wss_fmp4);
        dest.writeString(wss_hls);
    }

    /**
     * Constructor used by CREATOR; its read sequence repeats readFromParcel and must stay in step
     * with writeToParcel.
     */
    public CameraLiveEntity(Parcel in) {
        this.app = in.readString();
        this.flv = in.readString();
        this.fmp4 = in.readString();
        this.hls = in.readString();
        this.https_flv = in.readString();
        this.https_fmp4 = in.readString();
        this.https_hls = in.readString();
        this.https_ts = in.readString();
        this.mediaServerId = in.readString();
        this.progress = in.readInt();
        this.rtc = in.readString();
        this.rtcs = in.readString();
        this.rtmp = in.readString();
        this.rtsp = in.readString();
        this.stream = in.readString();
        this.tracks = in.createTypedArrayList(CameraLiveEntity.TracksDTO.CREATOR);
        this.ts = in.readString();
        this.ws_flv = in.readString();
        this.ws_fmp4 = in.readString();
        this.ws_hls = in.readString();
        this.ws_ts = in.readString();
        this.wss_flv = in.readString();
        this.wss_fmp4 = in.readString();
        this.wss_hls = in.readString();
    }

    /**
     * Lets Parcel and Intent extras rebuild CameraLiveEntity instances and arrays.
     */
    public static final Creator<CameraLiveEntity> CREATOR = new Creator<CameraLiveEntity>() {
        @Override
        public CameraLiveEntity createFromParcel(Parcel source) {
            return new CameraLiveEntity(source);
        }

        @Override
        public CameraLiveEntity[] newArray(int size) {
            return new CameraLiveEntity[size];
        }
    };

    /**
     * One media track of the stream, such as its codec, frame size, fps and audio sample settings,
     * parcelled as eight ints plus one byte for ready.
     */
    public static class TracksDTO implements Parcelable {
        public int channels;
        public int codecId;
        public int codecType;
        public int fps;
        public int height;
        /**
         * Parcelled as a single byte because the code writes booleans through writeByte.
         */
        public boolean ready;
        public int sampleBit;
        public int sampleRate;
        public int width;

        public TracksDTO() {
        }

        /**
         * Mirrors writeToParcel field by field; changing the order shifts every value that
         * follows.
         */
        public void readFromParcel(Parcel source) {
            channels = source.readInt();
            codecId = source.readInt();
            codecType = source.readInt();
            fps = source.readInt();
            height = source.readInt();
            // Any non-zero byte reads as true; writeToParcel only writes 1 or 0, so true becomes 1
            // and comes back true.
            ready = source.readByte() != 0;
            sampleBit = source.readInt();
            sampleRate = source.readInt();
            width = source.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order channels, codecId, codecType, fps, height, ready, sampleBit, sampleRate, width
         * is the track's parcel layout.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(channels);
            dest.writeInt(codecId);
            dest.writeInt(codecType);
            dest.writeInt(fps);
            dest.writeInt(height);
            dest.writeByte(ready ? (byte) 1 : (byte) 0);
            dest.writeInt(sampleBit);
            dest.writeInt(sampleRate);
            dest.writeInt(width);
        }

        /**
         * Constructor used by CREATOR and by createTypedArrayList when the outer entity is read.
         */
        public TracksDTO(Parcel in) {
            this.channels = in.readInt();
            this.codecId = in.readInt();
            this.codecType = in.readInt();
            this.fps = in.readInt();
            this.height = in.readInt();
            this.ready = in.readByte() != 0;
            this.sampleBit = in.readInt();
            this.sampleRate = in.readInt();
            this.width = in.readInt();
        }

        /**
         * The outer class's createTypedArrayList needs this to rebuild each track.
         */
        public static final Creator<TracksDTO> CREATOR = new Creator<TracksDTO>() {
            @Override
            public TracksDTO createFromParcel(Parcel source) {
                return new TracksDTO(source);
            }

            @Override
            public TracksDTO[] newArray(int size) {
                return new TracksDTO[size];
            }
        };
    }
}
