/*
 * Posts a shufty for an action with HttpURLConnection on a new background thread. The text and uid
 * travel in the query string, and the images are sent as a multipart/form-data body. On status 200
 * the full response text is reported to an IFM1041ActionShuftySendView as the new shufty id. The
 * steps run in a fixed order: encode the content, build and open the URL, set the headers and
 * method, write every image part and the closing boundary, then read the status and body. Results
 * reach the view through a Handler on the given looper, or directly on the worker thread when no
 * looper was given.
 */
package com.drarazo.fm1041.protocol.Action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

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
import java.util.List;
import java.util.Locale;

public class FM1041ActionShuftySendHandler {

  protected IFM1041ActionShuftySendView _view;
  /**
   * The placeholders are filled in order with actionId, uid and the URL-encoded content. Only the
   * content is encoded, so an id or uid containing "&" or spaces changes the query.
   */
  final static String WXLH_FM1041_ACTION_SHUFTY_URL = "/action/%s/shufty?uid=%s&content=%s";
  protected Handler handler = null;

  public FM1041ActionShuftySendHandler(IFM1041ActionShuftySendView view) {
    this._view = view;
  }

  public FM1041ActionShuftySendHandler(IFM1041ActionShuftySendView view, Looper looper) {
    this._view = view;
    handler = new Handler(looper, new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case SUCCESS:
          if (_view != null)
            _view.sendFM1041ActionShuftySuccess((String) msg.obj);
          break;
        case FAILED:
          if (_view != null)
            _view.sendFM1041ActionShuftyFailed(msg.arg1);
          break;
        }
        return true;
      }
    });
  }

  final static int SUCCESS = 0;
  final static int FAILED = 1;

  public void sendShufty(final String actionId, final String uid, final String content,
      final List<byte[]> images) {
    Thread thread = new Thread() {
      @Override
      public void run() {
        // If UTF-8 encoding were unsupported, the raw content would be used unencoded. URLEncoder
        // turns spaces into "+", so "hi there" becomes "hi+there".
        String hc = content;
        try {
          hc = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
          e1.printStackTrace();
        }
        String url = String.format(HttpProtocol.SERVICE_HOST + WXLH_FM1041_ACTION_SHUFTY_URL,
            actionId, uid, hc);
        URL media_url = null;
        try {
          media_url = new URL(url);
        } catch (MalformedURLException e) {
          if (handler != null) {
            Message msg = new Message();
            msg.what = FAILED;
            // Codes reported before the upload: 1001 for a malformed URL, 1004 if the connection
            // cannot be opened, 1003 if POST is rejected. Execution stops after 1001 or 1004 and
            // carries on after 1003.
            msg.arg1 = 1001;
            handler.sendMessage(msg);
          } else if (_view != null)
            _view.sendFM1041ActionShuftyFailed(1001);
          return;
        }
        HttpURLConnection urlConnection = null;
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";
        // %07d only pads to seven digits, so a current 13-digit millisecond timestamp is written
        // in full. The boundary is "r" followed by those digits.
        String BOUNDARY = String.format(
            Locale.CHINA, "r%07d", Calendar.getInstance().getTimeInMillis());
        try {
          urlConnection = (HttpURLConnection) media_url.openConnection();
        } catch (IOException e) {
          if (handler != null) {
            Message msg = new Message();
            msg.what = FAILED;
            msg.arg1 = 1004;
            handler.sendMessage(msg);
          } else if (_view != null)
            _view.sendFM1041ActionShuftyFailed(1004);
          return;
        }
        urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
        // Only the connect timeout is set here, and the read timeout is set later.
        urlConnection.setConnectTimeout(HttpProtocol.RESOURCE_UPLOAD_TIMEOUT);
        // Output must be enabled before getOutputStream, or no request body can be written.
        urlConnection.setDoOutput(true);
        try {
          urlConnection.setRequestMethod("POST");
        } catch (ProtocolException e) {
          if (handler != null) {
            Message msg = new Message();
            msg.what = FAILED;
            msg.arg1 = 1003;
            handler.sendMessage(msg);
          } else if (_view != null)
            _view.sendFM1041ActionShuftyFailed(1003);
        }
        urlConnection.setUseCaches(false);
        OutputStream os = null;
        try {
          os = urlConnection.getOutputStream();
          int index = 0;
          // Each image becomes one part named "image" with the file names data0.jpg, data1.jpg and
          // so on, in list order. A null entry still produces a part with empty content. An empty
          // list sends only the closing boundary.
          for (byte[] img : images) {
            StringBuffer sb = new StringBuffer();
            sb.append(PREFIX + BOUNDARY + LINE_END);
            sb.append("Content-Disposition: form-data; name=\"image\"; filename=\"data");
            sb.append(index++).append(".jpg");
            sb.append("\"" + LINE_END);
            sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
            sb.append(LINE_END);
            // String.getBytes uses the platform default charset for the part headers.
            os.write(sb.toString().getBytes());
            if (img != null)
              os.write(img);
            os.write(LINE_END.getBytes());
          }
          // The closing delimiter is the boundary wrapped in "--" on both sides, which ends the
          // multipart body.
          os.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
          os.flush();
          // This sends the request and blocks until the status line arrives.
          int responseCode = urlConnection.getResponseCode();
          if (responseCode == 200) {
            InputStream is = urlConnection.getInputStream();
            urlConnection.setReadTimeout(2000);
            urlConnection.connect();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            // Reads until end of stream, so the whole body, however long, is buffered.
            while ((len = is.read(buffer)) != -1)
              baos.write(buffer, 0, len);
            // The body is used as the id exactly as received, with no trimming, decoded with the
            // default charset.
            String shuftyId = baos.toString();
            if (handler != null) {
              Message msg = new Message();
              msg.what = SUCCESS;
              msg.obj = shuftyId;
              handler.sendMessage(msg);
            } else if (_view != null)
              _view.sendFM1041ActionShuftySuccess(shuftyId);
          } else if (handler != null) {
            Message msg = new Message();
            msg.what = FAILED;
            msg.arg1 = responseCode;
            handler.sendMessage(msg);
          } else if (_view != null)
            _view.sendFM1041ActionShuftyFailed(responseCode);
        } catch (IOException e) {
          if (handler != null) {
            Message msg = new Message();
            msg.what = FAILED;
            msg.arg1 = 1002;
            handler.sendMessage(msg);
          } else if (_view != null)
            _view.sendFM1041ActionShuftyFailed(1002);
        } finally {
          // The request stream is closed on every path after it was opened, and a failure to close
          // is only printed.
          if (os != null)
            try {
              os.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
        }
      }
    };
    thread.start();
  }
}
