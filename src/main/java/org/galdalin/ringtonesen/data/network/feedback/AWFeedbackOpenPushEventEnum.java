package org.galdalin.ringtonesen.data.network.feedback;

/**
 * How a push message was opened. The index is sent as the op of /apiv1/feedback.
 */
public enum AWFeedbackOpenPushEventEnum {
    AWFeedbackOpenPushOutApp(1);

    private int index = 0;

    private AWFeedbackOpenPushEventEnum(int pindex) {
        index = pindex;
    }

    public int getIndex() {
        return index;
    }
}
