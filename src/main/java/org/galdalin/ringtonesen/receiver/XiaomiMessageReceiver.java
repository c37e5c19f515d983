/*
 * Receives push SDK callbacks and keeps the latest registration id, alias, topic, message body and
 * accept time in instance fields. Two callbacks trigger work. A successful register command sends
 * the registration id to the push server. A clicked notification brings the main activity forward
 * and reads a message id and a pmid from the JSON body. The message id drives a GET to the message
 * center, whose first data item carries forward_data; that is parsed and handed to
 * SmartLinkForwardCenter. Both requests use the shared list request queue.
 */
package org.galdalin.ringtonesen.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.logger.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.data.network.feedback.AWFeedbackLinkEventEnum;
import org.galdalin.ringtonesen.data.network.feedback.AWFeedbackOpenPushEventEnum;
import org.galdalin.ringtonesen.data.network.feedback.FeedbackModel;
import org.galdalin.ringtonesen.manager.SmartLinkForwardCenter;
import org.galdalin.ringtonesen.manager.VolleyRequestQueueManager;
import org.galdalin.ringtonesen.utils.AWUtils;

public class XiaomiMessageReceiver extends PushMessageReceiver {
    private String mRegId;
    private long mResultCode = -1;
    private  String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;

    /**
     * Taken on first use from the list queue of VolleyRequestQueueManager and shared by every
     * instance of this receiver.
     */
    private static RequestQueue requestQueue;
    private JsonObjectRequest messageRequest = null;

    private static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = VolleyRequestQueueManager.getInstance().getListRequestQueue();
        }
        return requestQueue;
    }


    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // The topic takes precedence: the alias is stored only when the topic is empty, and the
        // same rule holds in each message callback below.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A missing or short argument list yields null for the absent arguments instead of
        // throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // A result code of 0 marks success; a failed command leaves the stored fields
            // unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                registeToServer();
                Logger.i("RegID:%s", mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Logger.i("push message:%s", mMessage);
    }

    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        // handlePush runs on the main thread and reads the mMessage field when the job runs.
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                handlePush(context, mMessage);
            }
        });
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Logger.i("push message:%s", mMessage);
    }

    private void handlePush(Context context, String message) {
        Logger.i("handlePush:%s",message);
            Intent i = new Intent(context, RingtonesBoxMainActivity.class);
            // The receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to
            // start one; CLEAR_TOP brings an existing main activity to the top instead of stacking
            // another.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        Logger.i("message:%s",message);
        if(message !=null){
            try {
                // The body must be a JSON object in which key "3" holds a message id and key
                // "pmid" holds an id reported as an out-of-app push open. A body that is not an
                // object, or a value that is not a string, throws into the catch below, and every
                // later step is skipped.
                JsonElement jsonElement =  new JsonParser().parse(message);
                JsonObject jsonObject = (JsonObject) jsonElement;
                if(jsonObject !=null){
                    JsonElement url = jsonObject.get("3");
                    // An empty string for "3" skips the fetch, but pmid is still reported.
                    if(url !=null && !"".equalsIgnoreCase(url.getAsString())) {
                        String messageid = url.getAsString();
                        if(messageid !=null){
                            getMessageInfoByID(messageid,context);
                        }
                    }
                    JsonElement pmid = jsonObject.get("pmid");
                    if(pmid !=null){
                        FeedbackModel.getFeedbackModel().feedbackPush(AWFeedbackOpenPushEventEnum.AWFeedbackOpenPushOutApp,pmid.getAsString());
                    }
                }
            }catch (Exception e){

            }
        }

    }

    private void getMessageInfoByID(String messageID, final Context applicationContext) {
        Logger.i("messageID:%s", messageID);
        try {
            // A loading view is shown on the main activity when one exists, and it is hidden again
            // in both the success and the error listener.
            RingtonesBoxMainActivity mainActivity = RingtonesBoxApplication.getInstance().mainActivity;
            if (mainActivity != null){
            mainActivity.startLoadingView();
            }
            String paramsString = AWUtils.getAppParams();
            String url = String.format("%s/apiv1/msg?msgid=%s&type=%s&%s",
                    "http://msgcenter.example", URLEncoder.encode(messageID,"utf-8"),"3",paramsString);
            Logger.i(url);
            messageRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                RingtonesBoxMainActivity mainActivity = RingtonesBoxApplication.getInstance().mainActivity;
                                if (mainActivity != null) {
                                    mainActivity.stopLoadingView();
                                }
                                // Only a response with status 0 and a non-empty data array is
                                // used, and only its first element. A missing status, data or
                                // forward_data key throws a JSONException, which is caught and
                                // printed.
                                int status = response.getInt("status");
                                if (status == 0) {
                                    JSONArray jsonbjects = response.getJSONArray("data");

                                    if (jsonbjects.length() > 0) {
                                        JSONObject jsonObject = jsonbjects.getJSONObject(0);
                                        String forwardString = jsonObject.getString("forward_data");

                                        // The string Not Found, in any letter case, means there is
                                        // nothing to forward.
                                        if (forwardString != null && !forwardString.equalsIgnoreCase("Not Found")) {
                                            Logger.i("forwardString: %s", forwardString);

                                            JsonElement jsonElement =  new JsonParser().parse(forwardString);
                                            // JSON that is not an object, such as an array or a
                                            // plain string, is ignored.
                                            JsonObject forwardObject = jsonElement.isJsonObject() ? jsonElement.getAsJsonObject() : null;
                                            if(forwardObject !=null){
                                                SmartLinkForwardCenter.getSmartLinkForwardCenter().forwardBySmartLinkUrl(forwardObject,applicationContext);
                                                // An enter event is reported only when the forward
                                                // data has both fullname and monitor; monitor must
                                                // be a JSON object for getAsJsonObject to succeed.
                                                String fullname = forwardObject.has("fullname") ? forwardObject.get("fullname").getAsString() : null;
                                                if(fullname !=null && forwardObject.get("monitor") !=null) {
                                                    FeedbackModel.getFeedbackModel().feedbackSmartLink(AWFeedbackLinkEventEnum.AWFeedbackLinkEventTypeEnter, fullname, forwardObject.get("monitor").getAsJsonObject());
                                                }
                                            }
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Logger.i("register success");

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the loading view is hidden and nothing is forwarded.
                    Logger.i("register fail");
                    RingtonesBoxMainActivity mainActivity = RingtonesBoxApplication.getInstance().mainActivity;
                    if (mainActivity != null){
                        mainActivity.stopLoadingView();
                    }
                }
            });
            getRequestQueue().add(messageRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Without a registration id nothing is sent. The id is URL-encoded and the app parameters are
     * appended; both listeners are empty, so the server's reply and any error are ignored.
     */
    private void registeToServer() {
        if (mRegId == null) {
            return;
        }
        try {
            String url = String.format("%s/apiv2/register?regid=%s&%s", "http://picspush.example", URLEncoder.encode(mRegId,"utf-8"), AWUtils.getAppParams());
            Logger.i(url);
            JsonObjectRequest registeRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            getRequestQueue().add(registeRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
