package org.galdalin.ringtonesen.data.network.feedback;

/**
 * What happened to a smart link. The index is sent as the op of the feedback, and a monitor's
 * "type" lists, as digits, the indexes of the events it wants.
 */
public enum AWFeedbackLinkEventEnum {
    AWFeedbackLinkEventTypeShow(3),
    AWFeedbackLinkEventTypeCancel(4),
    AWFeedbackLinkEventTypeEnter(5),
    AWFeedbackLinkEventTypeQuit(6);

    private int index = 0;

    private AWFeedbackLinkEventEnum(int pindex) {
        index = pindex;
    }

    public int getIndex() {
        return index;
    }
}
