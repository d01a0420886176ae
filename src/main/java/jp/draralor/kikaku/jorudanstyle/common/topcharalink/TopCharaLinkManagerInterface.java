/*
 * Callback interface with a single parameterless setup hook.
 */
package jp.draralor.kikaku.jorudanstyle.common.topcharalink;

public interface TopCharaLinkManagerInterface {
    void setup();
}
