/*
 * Callbacks a chat screen implements to start a search with a filter, move to the next partner,
 * stop searching, leave, report a user or image, and give the title, topics and partner
 * conversation length, with three single-letter filter codes.
 */
package velsarel.chatmeet.interfaces;

import java.util.List;

public interface UserInteractionHandler {

    String FILTER_MALE = "M";
    String FILTER_FEMALE = "F";
    String FILTER_ANY = "A";

    void updateTitle(String title);

    void onUserStart(String filter);

    void onUserNext();

    void onUserLeaveChat();

    int getPartnerConvoLength();

    void onReportUser();

    void onReportImage();

    List<String> getTopics();

    void onUserStopSearching();

    void onPremiumMatch();
}
