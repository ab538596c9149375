/*
 * Sends player events to the Cordova JavaScript side through one long-lived callback. Each success
 * overload wraps an event type and an optional value as {"type", "value"}. error builds {"type",
 * "error": {"code", "message"}} and sends it with ERROR status. If building the JSON fails, a bare
 * JSON_EXCEPTION result is sent instead. Every result keeps the callback open, and nothing is sent
 * while globalCallback is null.
 */
package com.veldedex.mdk.video.exoplayer;

import android.media.MediaCodec;

import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.veldedex.mdk.video.exoplayer.enums.ResponseType;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notificator {

  /**
   * Set from outside. While it is null, every result is silently dropped, so events raised before
   * it is set are lost.
   */
  public CallbackContext globalCallback;

  public void success(ResponseType type) {
    try {
      JSONObject data = new JSONObject();
      data.put("type", type);
      sendResult(new PluginResult(PluginResult.Status.OK, data));
    }
    catch (JSONException e){
      sendResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
    }
  }

  public void success(ResponseType type, JSONObject value) {
    try {
      JSONObject data = new JSONObject();
      data.put("type", type);
      data.put("value", value);
      sendResult(new PluginResult(PluginResult.Status.OK, data));
    }
    catch (JSONException e){
      sendResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
    }
  }

  public void success(ResponseType type, JSONArray value) {
    try {
      JSONObject data = new JSONObject();
      data.put("type", type);
      data.put("value", value);
      sendResult(new PluginResult(PluginResult.Status.OK, data));
    }
    catch (JSONException e){
      sendResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
    }
  }

  public void success(ResponseType type, long value) {
    try {
      JSONObject data = new JSONObject();
      data.put("type", type);
      data.put("value", value);
      sendResult(new PluginResult(PluginResult.Status.OK, data));
    }
    catch (JSONException e){
      sendResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
    }
  }

  public void success(ResponseType type, boolean value) {
    try {
      JSONObject data = new JSONObject();
      data.put("type", type);
      data.put("value", value);
      sendResult(new PluginResult(PluginResult.Status.OK, data));
    }
    catch (JSONException e){
      sendResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
    }
  }

  private void sendResult(PluginResult callbackResult) {
    // Keeping the callback lets this one callback carry many results instead of closing after the
    // first.
    callbackResult.setKeepCallback(true);
    if (globalCallback != null) {
      globalCallback.sendPluginResult(callbackResult);
    }
  }

  /**
   * Takes a numeric code from exception types that carry one, and uses -1 for any other type. For
   * example, an UnsupportedDrmException sends its reason as the code. A null message leaves the
   * message key out.
   */
  public void error(ResponseType type, Exception e) {
    int code = -1;
    if (e instanceof UnsupportedDrmException) {
      code = ((UnsupportedDrmException) e).reason;
    }
    else if (e instanceof AudioSink.WriteException) {
      code = ((AudioSink.WriteException) e).errorCode;
    }
    else if (e instanceof AudioSink.InitializationException) {
      code = ((AudioSink.InitializationException) e).audioTrackState;
    }
    else if (e instanceof MediaCodec.CryptoException) {
      code = ((MediaCodec.CryptoException) e).getErrorCode();
    }
    error(type.toString(), code, e.getMessage());
  }

  /**
   * The type is taken as a string here so that callers can report errors that have no
   * ResponseType.
   */
  public void error(String type, int code, String message) {
    try {
      JSONObject jsonError = new JSONObject();
      jsonError.put("code", code);
      jsonError.put("message", message);

      JSONObject data = new JSONObject();
      data.put("type", type);
      data.put("error", jsonError);
      sendResult(new PluginResult(PluginResult.Status.ERROR, data));
    }
    catch (JSONException e) {
      sendResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
    }
  }
}
