/*
 * Sends fire-and-forget feedback requests for push opens and smart-link events through one lazily
 * created instance. Each send creates a new FeedbackHandler and lets it prepare its request with a
 * null callback. It then adds handler.request to the shared queue from
 * BaseDataModel.getRequestQueue(). feedbackSmartLink always reports to the fixed link server
 * first. For matching event and type pairs, it also sends one request to each monitor URL template
 * listed in the JSON.
 */
package org.galdalin.ringtonesen.data.network.feedback;

import com.google.gson.JsonObject;

import org.galdalin.ringtonesen.data.network.BaseDataModel;
import org.galdalin.ringtonesen.utils.AWUtils;

public class FeedbackModel extends BaseDataModel {
    /**
     * volatile, so the double-checked initialization in getFeedbackModel hands other threads a
     * fully built instance.
     */
    private static volatile FeedbackModel feedbackModel = null;

    private FeedbackModel() {
    }

    public static FeedbackModel getFeedbackModel() {
        if (feedbackModel == null) {
            synchronized (AWUtils.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (feedbackModel == null) {
                    feedbackModel = new FeedbackModel();
                }
            }
        }
        return feedbackModel;
    }

    public void feedbackPush(AWFeedbackOpenPushEventEnum openPushEvent, String fullName) {
        // A null name sends nothing.
        if (fullName == null) {
            return;
        }
        FeedbackHandler feedbackHandler = new FeedbackHandler();
        // The request is prepared by this call and must exist before the next line queues it; with
        // a null callback, nothing here handles the response.
        feedbackHandler.feedbackPush(openPushEvent.getIndex(), fullName, "http://msgcenter.feedback.example", null);
        BaseDataModel.getRequestQueue().add(feedbackHandler.request);
    }

    public void feedbackSmartLink(AWFeedbackLinkEventEnum smartLinkEvent, String smartID, JsonObject jsonObject) {
        if (smartID == null) {
            return;
        }
        // The server report goes out whenever smartID is non-null, even when jsonObject is null or
        // its type does not match below.
        this.feedbackSmartLinkToServer(smartLinkEvent, smartID);
        if (jsonObject == null) {
            return;
        }
        try {
            if (jsonObject.get("type") != null) {
                String smartType = jsonObject.get("type").getAsString();
                // The event must pair with a digit found anywhere in the type string: Show needs
                // 3, Cancel 4, Enter 5 and Quit 6. For example, type "35" matches Show and Enter
                // but not Cancel.
                if ((smartLinkEvent == AWFeedbackLinkEventEnum.AWFeedbackLinkEventTypeShow && smartType.contains("3")) ||
                        (smartLinkEvent == AWFeedbackLinkEventEnum.AWFeedbackLinkEventTypeCancel && smartType.contains("4")) ||
                        (smartLinkEvent == AWFeedbackLinkEventEnum.AWFeedbackLinkEventTypeEnter && smartType.contains("5")) ||
                        (smartLinkEvent == AWFeedbackLinkEventEnum.AWFeedbackLinkEventTypeQuit && smartType.contains("6"))) {
                    if (jsonObject.get("in_server_v2") != null) {
                        String inSever = jsonObject.get("in_server_v2").getAsString();
                        if (inSever != null) {
                            // Each semicolon-separated entry is a separate template and becomes
                            // one request. "a;b" gives two requests, and so does "a;b;", because
                            // split drops trailing empty strings.
                            String[] inServers = inSever.split(";");
                            for (String inServer : inServers) {
                                FeedbackHandler feedbackHandler = new FeedbackHandler();
                                feedbackHandler.feedbackSmartLinkkMonitor(inServer, smartLinkEvent.getIndex(), smartID, null);
                                BaseDataModel.getRequestQueue().add(feedbackHandler.request);
                            }
                        }
                    }
                    if (jsonObject.get("out_server_v2") != null) {
                        if (jsonObject.get("out_server_v2") != null) {
                            // Same fan-out as the in_server_v2 list: one queued request per
                            // template.
                            String outSever = jsonObject.get("out_server_v2").getAsString();
                            String[] outServers = outSever.split(";");
                            for (String outServer : outServers) {
                                FeedbackHandler feedbackHandler = new FeedbackHandler();
                                feedbackHandler.feedbackSmartLinkkMonitor(outServer, smartLinkEvent.getIndex(), smartID, null);
                                BaseDataModel.getRequestQueue().add(feedbackHandler.request);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    private void feedbackSmartLinkToServer(AWFeedbackLinkEventEnum smartLinkEvent, String smartID) {
        if (smartID == null) {
            return;
        }
        FeedbackHandler feedbackHandler = new FeedbackHandler();
        // The type argument is always the AWFeedbackLink index; only the event code and id vary.
        feedbackHandler.feedbackSmartLinkToServer(AWFeedbackType.AWFeedbackLink.getIndex(), smartLinkEvent.getIndex(), smartID, "http://bj1.linkserver.example", null);
        BaseDataModel.getRequestQueue().add(feedbackHandler.request);
    }

}
