/*
 * Sends one private chat message to the server on a background thread and reports the outcome to a
 * ChatMessageSendListener. sendChartMessage builds a query URL from the message fields, then POSTs
 * one multipart part carrying the audio or image bytes. A 200 reply whose JSON envelope has error
 * code 0 yields a ChatMessage through onSuccess. Every other outcome goes to onFailed, with an
 * HTTP status or a fixed local code. Callbacks run on the worker thread unless a Looper was given;
 * in that case they are posted through _handler to that looper's thread.
 */
package com.drarazo.protocol.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.drarazo.protocol.HttpProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

public class ChatMessagePrivateSendHandler
{
    /**
     * Appended to HttpProtocol.RadioHost and filled by sendChartMessage in this order. Only
     * content is URL-encoded; the other values are inserted as given.
     */
    static final String URI = "/newchat/persional/sendMessage?fromId=%s&roomId=%s&type=%d&content=%s&receiverId=%s&speech=%s&v=%s&ptype=%s";
    
    /**
     * Stays null when no Looper is passed. onSuccess and onFailed test it to choose between
     * posting a Message and calling the listener directly.
     */
    protected Handler _handler = null;
    protected Gson gson = new Gson();
    protected ChatMessageSendListener _listener;
    
    public ChatMessagePrivateSendHandler(ChatMessageSendListener result)
    {
        _listener = result;
    }
    
    /**
     * Callbacks are posted to the given looper.
     */
    public ChatMessagePrivateSendHandler(ChatMessageSendListener result, Looper looper)
    {
        _listener = result;
        // Uses the message codes that onSuccess and onFailed set: what 0 carries the ChatMessage
        // in obj, and what 1 carries the error code in arg1. The listener is checked for null
        // again when the message is delivered.
        _handler = new Handler(looper, new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 0:
                        if (_listener != null)
                        {
                            _listener.sendChatMessageSuccess((ChatMessage) msg.obj);
                        }
                        break;
                    case 1:
                        if (_listener != null)
                        {
                            _listener.sendChatMessageFailed(msg.arg1);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }
    
    protected void onSuccess(ChatMessage ad)
    {
        if (_handler != null)
        {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = ad;
            _handler.sendMessage(msg);
        }
        else
        {
            if (_listener != null)
            {
                _listener.sendChatMessageSuccess(ad);
            }
        }
    }
    
    /**
     * The error code is either an HTTP status such as 404 or one of the local codes 1001, 1002,
     * 1003, 1004 or 1006 set in sendChartMessage.
     */
    protected void onFailed(int errorcode)
    {
        if (_handler != null)
        {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = errorcode;
            _handler.sendMessage(msg);
        }
        else
        {
            if (_listener != null)
            {
                _listener.sendChatMessageFailed(errorcode);
            }
        }
    }
    
    // 上传文本
    public void sendChartMessage(final String uid, final String room, final int type, final byte[] image, final byte[] audio, final String text, final String to,
            final String speech, final String version, final String ptype)
    {
        // Returns at once, and all network work and both callbacks happen on this thread. Each
        // call starts its own thread, so concurrent sends may finish in any order.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                String string = text;
                try
                {
                    // Spaces become '+' and non-ASCII characters become percent-escaped UTF-8
                    // bytes; for example "a b" becomes "a+b".
                    string = URLEncoder.encode(text, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                }
                String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI, uid, room, type, string, to, speech, version, ptype);
                
                URL url = null;
                try
                {
                    url = new URL(uri);
                }
                catch (MalformedURLException e)
                {
                    onFailed(1001);
                    return;
                }
                
                HttpURLConnection urlConnection = null;
                // The boundary is "r" followed by the current millisecond time, zero-padded to at
                // least seven digits. A time of 1234 ms would give "r0001234"; real epoch times
                // are longer and appear in full.
                String BOUNDARY = String.format(Locale.CHINA, "r%07d", Calendar.getInstance().getTimeInMillis());
                try
                {
                    urlConnection = (HttpURLConnection) url.openConnection();
                }
                catch (IOException e)
                {
                    onFailed(1004);
                    return;
                }
                
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                urlConnection.setConnectTimeout(HttpProtocol.TIMEOUT_RESOURCE_UPLOAD);
                urlConnection.setDoOutput(true);
                try
                {
                    urlConnection.setRequestMethod("POST");
                }
                catch (ProtocolException e)
                {
                    onFailed(1003);
                }
                urlConnection.setUseCaches(false);
                
                // Part header for the single form field "data". The filename stays "image.dat"
                // even when audio bytes are sent.
                StringBuffer buffer = new StringBuffer();
                buffer.append("--").append(BOUNDARY).append("\r\n");
                buffer.append("Content-Disposition: form-data; name=\"data\"; filename=\"image.dat\"\r\n");
                buffer.append("Content-Type: application/octet-stream; charset=utf-8\r\n\r\n");
                
                OutputStream os = null;
                try
                {
                    os = urlConnection.getOutputStream();
                    os.write(buffer.toString().getBytes());
                    // Audio takes precedence: when both arrays are set only audio is written, and
                    // when both are null the part is sent empty.
                    if (audio != null)
                    {
                        os.write(audio);
                    }
                    else if (image != null)
                    {
                        os.write(image);
                    }
                    // The CRLF ends the binary part, and the trailing "--" marks the last boundary
                    // of the body.
                    os.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes());
                    os.flush();
                    
                    int status = urlConnection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK)
                    {
                        InputStream is = urlConnection.getInputStream();
                        urlConnection.setReadTimeout(2 * 1000);
                        urlConnection.connect();
                        
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buf)) != -1)
                        {
                            baos.write(buf, 0, len);
                        }
                        String str = baos.toString();
                        if (str != null && str.length() > 0)
                        {
                            ChatMessgaeSendResult mChatMessgaeSendResult = gson.fromJson(str, ChatMessgaeSendResult.class);
                            // Success needs both a parsed envelope and an error code of 0. A 200
                            // reply whose envelope has code 5 is reported as onFailed(200),
                            // because the HTTP status is passed on, not the envelope code.
                            if (mChatMessgaeSendResult != null && mChatMessgaeSendResult.getError().getCode() == 0)
                            {
                                // Converts whatever type getRst returns into a ChatMessage by a
                                // JSON round trip through the same Gson instance.
                                String ChatMessgaeStr = gson.toJson(mChatMessgaeSendResult.getRst());
                                ChatMessage mChatMessage = gson.fromJson(ChatMessgaeStr, ChatMessage.class);
                                onSuccess(mChatMessage);
                            }
                            else
                            {
                                onFailed(status);
                            }
                        }
                        else
                        {
                            onFailed(status);
                        }
                    }
                    else
                    {
                        onFailed(status);
                    }
                }
                catch (IOException e)
                {
                    // I/O failures during upload or reading map to 1002. Any other exception, such
                    // as a Gson parse error, maps to 1006.
                    onFailed(1002);
                }
                catch (Exception e)
                {
                    onFailed(1006);
                }
                finally
                {
                    if (os != null)
                    {
                        try
                        {
                            os.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }
            }
        };
        thread.start();
    }
    
}
