/*
 * Callbacks an activity implements to receive the title bar's button clicks.
 */
package jp.selravo.thru.kansai.common.title;

public interface APPTitleInterface {
    void onBack();

    void onHome();

    void onRecord();
}
