package org.galdalin.ringtonesen.data.network.feedback;

/**
 * What a feedback is about. The index is sent as the type of /feedback.
 */
public enum AWFeedbackType {
    AWFeedbackLink(1);

    private int index = 0;

    private AWFeedbackType(int pindex) {
        index = pindex;
    }

    public int getIndex() {
        return index;
    }
}
