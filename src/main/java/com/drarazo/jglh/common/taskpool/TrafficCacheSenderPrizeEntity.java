/*
 * Holds one pending prize traffic report and sends it through a TrafficMessageSendPrizeHandler. A
 * constructor copies every argument into a TrafficSenderPrizeParams and stamps it with the
 * creation time. send() first writes the attached audio and image bytes to local files, then hands
 * the ids and the other fields to the handler. The handler's result goes into a CacheSenderStat
 * before it is passed on to the caller's listener, and that stat also blocks a second send while
 * one is ongoing. getMessage() rebuilds a TrafficMessage view of the same data on each call.
 */
package com.drarazo.jglh.common.taskpool;

import android.annotation.SuppressLint;
import android.os.Looper;

import com.drarazo.fm.protocol.prize.PrizeRecord;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.protocol.traffic.Coordinate;
import com.drarazo.protocol.traffic.Road;
import com.drarazo.protocol.traffic.TrafficMessage;
import com.drarazo.protocol.traffic.TrafficMessageSendPrizeHandler;
import com.drarazo.protocol.traffic.TrafficMessageSendPrizeListener;
import com.valnotor.codec.CompAudioPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * 缓存发送器
 */
public class TrafficCacheSenderPrizeEntity implements ICacheSender {

    /**
     * Caller's listener; it hears each success or failure only after cacheStat has been updated in
     * send().
     */
    TrafficMessageSendPrizeListener sendListener;
    boolean isOngoing = false;
    CacheSenderStat cacheStat;
    /**
     * Given to the send handler together with the wrapping listener in send().
     */
    Looper looper;

    /**
     * All report data lives here; the constructors fill it once and nothing in this class changes
     * it afterwards.
     */
    TrafficSenderPrizeParams params;

    /**
     * Full form: also sets msgType, msgTip and speech, which go to the handler in send() but are
     * not placed into the TrafficMessage built by toTrafficMessage().
     */
    public TrafficCacheSenderPrizeEntity(TrafficMessageSendPrizeListener sendListener, Looper looper, 
                                         int tmpId, String uid, int type, 
                                         byte[] image, byte[] audio, String imageid, 
                                         String audioid, String text, double x, 
                                         double y, int axis, String roadId, 
                                         String roadName, String direction, int expired, int term, int timeoutMilliSecs,
                                         int msgType, String msgTip, String speech, String ptype) {
        this.sendListener = sendListener;
        this.looper = looper;
        this.params = new TrafficSenderPrizeParams();
        this.params.tmpId = tmpId;
        this.params.uid = uid;
        this.params.type = type;
        this.params.image = image;
        this.params.audio = audio;
        this.params.imageid = imageid;
        this.params.audioid = audioid;
        this.params.text = text;
        this.params.x = x;
        this.params.y = y;
        this.params.axis = axis;
        this.params.roadId = roadId;
        this.params.roadName = roadName;
        this.params.direction = direction;
        this.params.expired = expired;
        this.params.term = term;
        this.params.timeoutMilliSecs = timeoutMilliSecs;
        // Creation time, not send time; every message built later carries this same T value.
        this.params.t = System.currentTimeMillis();
        this.params.msgTip = msgTip;
        this.params.msgType = msgType;
        this.params.speech = speech;
        this.params.ptype = ptype;
        cacheStat = new CacheSenderStat();
    }

    /**
     * Short form: msgType stays 0 and msgTip and speech stay null, and send() forwards those
     * defaults to the handler.
     */
    public TrafficCacheSenderPrizeEntity(TrafficMessageSendPrizeListener sendListener, Looper looper, 
                                         int tmpId, String uid, int type, 
                                         byte[] image, byte[] audio, String imageid, 
                                         String audioid, String text, double x, 
                                         double y, int axis, String roadId, 
                                         String roadName, String direction, int expired, int term, int timeoutMilliSecs,
                                         String ptype) {
        this.sendListener = sendListener;
        this.looper = looper;
        this.params = new TrafficSenderPrizeParams();
        this.params.tmpId = tmpId;
        this.params.uid = uid;
        this.params.type = type;
        this.params.image = image;
        this.params.audio = audio;
        this.params.imageid = imageid;
        this.params.audioid = audioid;
        this.params.text = text;
        this.params.x = x;
        this.params.y = y;
        this.params.axis = axis;
        this.params.roadId = roadId;
        this.params.roadName = roadName;
        this.params.direction = direction;
        this.params.expired = expired;
        this.params.term = term;
        this.params.timeoutMilliSecs = timeoutMilliSecs;
        this.params.t = System.currentTimeMillis();
        this.params.ptype = ptype;
        cacheStat = new CacheSenderStat();
    }

    /**
     * Builds a new TrafficMessage on every call; media files written by an earlier build are
     * reused because saving happens only when a file is absent.
     */
    public TrafficMessage getMessage() {
        return params != null ? params.toTrafficMessage() : null;
    }

    @Override
    public void send() {
        // When cacheStat reports a send in progress the call returns without doing anything.
        if (!cacheStat.isOnGoing()) {
            cacheStat.onSend();
            // 先把音频、图片保存到本地
            params.toTrafficMessage();
            TrafficMessageSendPrizeHandler sendHandler = new TrafficMessageSendPrizeHandler(new TrafficMessageSendPrizeListener() {

                @Override
                public void sendTrafficMessageFailed(int tempid, int errorcode) {
                    // The stat is updated before the caller hears the result, so a listener
                    // reading getStat() sees it already changed.
                    cacheStat.onFailed();
                    sendListener.sendTrafficMessageFailed(tempid, errorcode);
                }

                @Override
                public void sendTrafficMessageSuccess(int tempid, PrizeRecord message) {
                    cacheStat.onSucc();
                    sendListener.sendTrafficMessageSuccess(tempid, message);
                }
            }, looper);

            // Only the ids go to the handler, not the raw image and audio bytes; axis and ptype
            // are sent here although the TrafficMessage does not carry them.
            sendHandler.sendTrafficMessagePrize(params.tmpId, params.uid, params.type, 
                    params.imageid, params.audioid, params.text, params.x, 
                    params.y, params.axis, params.roadId, params.roadName, 
                    params.direction, params.expired, params.term, params.timeoutMilliSecs,
                    params.msgType, params.msgTip, params.speech, params.ptype);
        }
    }

    @Override
    public CacheSenderStat getStat() {
        return cacheStat;
    }

    public class TrafficSenderPrizeParams {
        public int tmpId;
        public String uid;
        public int type;
        public byte[] image;
        public byte[] audio;
        public String imageid;
        public String audioid;
        public String text;
        public double x;
        public double y;
        public int axis;
        public String roadId;
        public String roadName;
        public String direction;
        public int expired;
        public long t;
        public int term;
        public int timeoutMilliSecs;
        
        public String msgTip;
        public int msgType;
        public String speech;
        public String ptype;

        /**
         * nextInt(89999) yields 0..89998, so num runs from 10000 to 99998, giving an id such as
         * t_<current millis>_12345.
         */
        public String getRandomId() {
            Random rad = new Random();
            int num = rad.nextInt(99999 - 10000) + 10000;
            return "t_" + System.currentTimeMillis() + "_" + num;
        }

        @SuppressLint("DefaultLocale")
        public TrafficMessage toTrafficMessage() {
            // The message id is tmpId in decimal, e.g. tmpId 42 gives "42"; the same string also
            // names the saved media files.
            String msgId = String.format("%d", tmpId);
            TrafficMessage trfMsg = new TrafficMessage();
            trfMsg.setId(msgId);
            // 音频
            trfMsg.setAudio("");
            // The empty string is the default; an array of 0 or 1 byte counts as no audio, and
            // only longer arrays are saved and referenced by file name.
            if (audio != null && audio.length > 1) {
                trfMsg.setAudio(saveAudioIfNotExist(msgId, audio));
            }
            // 失效时间
            trfMsg.setExpired(expired);
            // 图片
            trfMsg.setImage("");
            // Same rule as for audio: at least 2 bytes are needed before an image file is saved.
            if (image != null && image.length > 1) {
                trfMsg.setImage(saveImageIfNotExist(msgId, image));
            }
            // 道路
            Road road = new Road();
            road.setCoordinate(new Coordinate(x, y));
            road.setDirection(direction);
            road.setId(roadId);
            road.setName(roadName);
            trfMsg.setRoad(road);
            // The sender is read from UserTypeHolder each time a message is built; it is not kept
            // in params.
            trfMsg.setSender(UserTypeHolder.getMyUserBrief());
            trfMsg.setT(t);
            // 有效期
            trfMsg.setTerm(term);
            // 文本
            trfMsg.setText(text);
            // 类型
            trfMsg.setType(type);
            return trfMsg;
        }

        /**
         * Returns the bare file name, versionFileIcon followed by the id (e.g. followed by "42"),
         * while the file itself sits in the PTT directory.
         */
        public String saveAudioIfNotExist(String msgId, byte[] audio) {
            String content = CompAudioPlayer.versionFileIcon + msgId;
            String fileName = FileHolder.getDirPtt(MainActivity.getInstance()) + File.separator + content;
            // An existing file is kept as it is, so a later build with the same tmpId does not
            // overwrite it even if the bytes differ.
            if (!FileHolder.isExists(new File(fileName))) {
                try {
                    // An IOException is swallowed; the returned name does not depend on whether
                    // the write succeeded.
                    FileHolder.saveFile(fileName, audio);
                } catch (IOException e) {
                }
            }
            return content;
        }

        public String saveImageIfNotExist(String msgId, byte[] images) {
            // For tmpId 42 this gives s_img_42 in the picture directory; the existence check and
            // the ignored write failure work as in saveAudioIfNotExist.
            String content = "s_img_" + msgId;
            String fileName = FileHolder.getDirPic(MainActivity.getInstance()) + File.separator + content;
            if (!FileHolder.isExists(new File(fileName))) {
                try {
                    FileHolder.saveFile(fileName, images);
                } catch (IOException e) {
                }
            }
            return content;
        }

    }

}
